/*
 * Runs queued commands one at a time, driven by the Time passed in. addCommand joins the time's
 * listeners when nothing is queued or running. Each update then starts the next queued command,
 * advances the current one and moves on as soon as it finishes. Once the queue is empty, the
 * manager removes itself from the listeners.
 */
package lorvario.util.time.impl;

import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.time.Command;
import lorvario.util.time.CommandManager;
import lorvario.util.time.Time;

/**
 * Time limited commands processor.
 * 
 */
public class CommandManagerImpl implements CommandManager {

	Command command;
	Registry<Command> commands = new RegistryImpl<Command>();

	Time time;

	public CommandManagerImpl(Time time) {
		this.time = time;
	}

	public void update(Time time) {
		if (command == null) {
			if (commands.isEmpty()) {
				time.listeners().remove(this);
			} else {
				command = commands.remove(0);
				command.start(time);
			}
		}

		if (command != null) {
			command.update(time);
			if (command.isFinished()) {
				command = null;
				// Recursing lets the next command start and get its first update in the same tick
				// in which the previous one finished.
				update(time);
			}
		}
	}

	public void addCommand(Command command) {
		if (this.command == null && commands.isEmpty()) {
			// this is the first command added
			time.listeners().add(this);
		}

		commands.add(command);
		assert time.listeners().contains(this);
	}

	public Registry<Command> commands() {
		return commands;
	}

	public void removeCommands(
		Class<? extends Command> type) {
		for (Command command : commands) {
			if (type.isAssignableFrom(command.getClass())) {
				commands.remove(command);
			}
		}
	}

	public void reset(Time time) {
	}

}
