/*
 * Routes each input event to a registry of input processors, offering it to each in registry order
 * until one returns true. The first processor that returns true consumes the event. Processors are
 * added, removed and queried through the InputManager methods or directly through processors().
 * init installs this object as the platform input processor, so events only reach the registry
 * after init has run.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

import java.util.Iterator;

import lorvario.common.gdx.InputManager;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;

/**
 * Input processor and InputManager in one bean: it implements every InputProcessor callback by
 * delegating to the registry, and returns true only when some registered processor did.
 */
public class DefaultInputManager extends GenericBean implements InputProcessor, InputManager {

	/**
	 * Read only in init and passed to setCatchBackKey there; changing it after init has no effect
	 * until init runs again.
	 */
	public boolean catchBackKey = true;

	/**
	 * Dispatch order is registry order, so a processor inserted at index 0 sees every event before
	 * those added at the end.
	 */
	Registry<InputProcessor> processors = new RegistryImpl<InputProcessor>();

	@Override
	public void init() {
		super.init();

		// Without a platform input, init only logs a warning, and nothing calls the dispatch
		// methods from the platform.
		if (Gdx.input != null) {
			Gdx.input.setInputProcessor(this);
			Gdx.input.setCatchBackKey(catchBackKey);
		} else {
			log.warn("Gdx.input is not available");
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Used by the screen manager with index 0, so the newest screen gets first chance at events.
	 */
	@Override
	public void addInputProcessor(InputProcessor inputProcessor, int index) {
		processors.add(inputProcessor, index);
	}

	@Override
	public void addInputProcessor(InputProcessor inputProcessor) {
		processors.add(inputProcessor);
	}

	@Override
	public void removeInputProcessor(InputProcessor inputProcessor) {
		processors.remove(inputProcessor);
	}

	@Override
	public boolean containsInputProcessor(InputProcessor inputProcessor) {
		return processors.contains(inputProcessor);
	}

	@Override
	public boolean keyDown(int keycode) {
		// Each early exit calls terminateIterator on the iterator it leaves before returning true;
		// a loop that runs to the end skips that call.
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().keyDown(keycode)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().keyUp(keycode)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().keyTyped(character)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().touchDown(x, y, pointer, button)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().touchUp(x, y, pointer, button)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().touchDragged(x, y, pointer)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().touchMoved(x, y)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		for (Iterator<InputProcessor> iterator = processors.iterator(); iterator.hasNext();) {
			if (iterator.next().scrolled(amount)) {
				processors.terminateIterator(iterator);
				return true;
			}
		}
		return false;
	}

	/**
	 * Exposes the live registry; changes made through it affect dispatch at once.
	 */
	@Override
	public Registry<InputProcessor> processors() {
		return processors;
	}
}
