package lorvario.common.gdx;

import com.badlogic.gdx.InputProcessor;

import lorvario.util.lang.registry.Registry;

/**
 * Receives the application's input and hands it to the registered processors in order.
 */
public interface InputManager {

	void addInputProcessor(InputProcessor inputProcessor);

	/**
	 * Index 0 makes the processor the first one asked.
	 */
	void addInputProcessor(InputProcessor inputProcessor, int index);

	void removeInputProcessor(InputProcessor inputProcessor);

	boolean containsInputProcessor(InputProcessor inputProcessor);

	Registry<InputProcessor> processors();
}
