/*
 * Declares a time listener that keeps a command registry and removes commands by class.
 */
package lorvario.util.time;

import lorvario.util.lang.registry.Registry;

public interface CommandManager extends Time.Listener {

	void addCommand(Command command);

	/**
	 * default command list
	 */
	Registry<Command> commands();

	void removeCommands(Class<? extends Command> commandClass);
}
