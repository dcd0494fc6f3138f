/*
 * Base Table bean for UI components. Its init copies the factory, screen manager and input manager
 * from the injected GdxHub, and lifecycle assertions enforce a single init followed by a single
 * destroy. Popup calls are forwarded to the stage, which must be a ScreenStage. Focus navigation
 * sets up a lazily created FocusDispatcher through initFocusDispatcher and tracks
 * lastFocusedControl. keyDown uses that dispatcher for navigation keys before passing every key on
 * to Table.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHub;
import lorvario.common.gdx.InputManager;
import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.ScreenStage;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.context.impl.layout.LayoutListener;
import lorvario.util.lang.Allocation;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

@Bean(id = "abstractComponent")
public class AbstractComponent extends Table implements ClickListener, FocusableControl, LayoutListener, Initializing,
		IEventConsumer {

	protected static final transient Log log = LogFactory.getLog(AbstractComponent.class);

	@Autowired
	public GdxHub gdxHub;

	/**
	 * These stay null until init, and they also stay null when gdxHub was not injected.
	 */
	protected GdxFactory gdxFactory;
	protected ScreenManager screenManager;
	protected InputManager inputManager;
	public FocusableControl lastFocusedControl;
	protected FocusDispatcher focusDispatcher;

	private boolean initialized;
	/**
	 * Together with initialized, these drive the assertions: init requires both to be null, and
	 * destroy requires initAlloc to be set. Because destroyAlloc is never cleared, an instance
	 * cannot be initialized again after destroy while assertions are enabled.
	 */
	private Allocation initAlloc, destroyAlloc;

	@Override
	public void init() {
		assert !initialized;
		assert initAlloc == null;
		assert destroyAlloc == null;

		initialized = true;
		initAlloc = Allocation.$();

		if (gdxHub != null) {
			gdxFactory = gdxHub.gdxFactory;
			screenManager = gdxHub.screenManager;
			inputManager = gdxHub.inputManager;
		}
	}

	@Override
	public void destroy() {
		assert initialized;
		assert initAlloc != null;
		assert destroyAlloc == null;
		initialized = false;
		destroyAlloc = Allocation.$();

		// The click listener is cleared before the component is detached from its parent.
		setClickListener(null);
		remove();
	}

	protected <T> T obtainPooled(Class<T> clas) {
		// Pool access needs gdxHub to be injected; it is not guarded against null.
		return gdxHub.poolManager.get(clas);
	}

	protected <T> void releasePooled(T obj) {
		gdxHub.poolManager.put(obj);
	}

	@Override
	public void consumeEvent(IEvent event) {
		assert initialized;

	}

	@Override
	public void click(Actor actor, float x, float y) {
		assert initialized;

	}

	@Override
	public void layoutCreated(Object source) {

	}

	public void hidePopup() {
		hidePopup(null);
	}

	/**
	 * The stage must be a non-null ScreenStage, or the cast or the call fails.
	 */
	public void hidePopup(Callable.CRP<Actor, Actor> callback) {
		((ScreenStage) stage).hidePopup(callback);
	}

	public void hidePopups() {
		((ScreenStage) stage).hidePopups();
	}

	public ScreenStage getScreenStage() {
		return (ScreenStage) super.getStage();
	}

	public void showPopup(Actor component) {
		getScreenStage().showPopup(component);
	}

	public void showPopup(Actor component, PopupView.PopupViewSettings viewSettings) {
		getScreenStage().showPopup(component, viewSettings);
	}

	@Override
	public void initFocusDispatcherWithListener(byte cursorDrawRule, FocusableControl parentControl,
			FocusableControl leftControl, FocusableControl rightControl, FocusableControl upControl,
			FocusableControl downControl, FocusableControl replacementControl,
			FocusDispatcherListener focusDispatcherListener) {
		// The dispatcher is created once and reused on later calls, so only its listener and links
		// are replaced.
		if (focusDispatcher == null) {
			focusDispatcher = new FocusDispatcher(this);
		}
		focusDispatcher.setFocusDispatcherListener(focusDispatcherListener);
		initFocusDispatcher(cursorDrawRule, parentControl, leftControl, rightControl, upControl,
				downControl, replacementControl);
	}

	@Override
	public void initFocusDispatcher(byte cursorDrawRule, FocusableControl parentControl,
			FocusableControl leftControl, FocusableControl rightControl, FocusableControl upControl,
			FocusableControl downControl, FocusableControl replacementControl) {
		if (focusDispatcher == null) {
			focusDispatcher = new FocusDispatcher(this);
		}

		focusDispatcher.setParentControl(parentControl);
		focusDispatcher.setLeftControl(leftControl);
		focusDispatcher.setRightControl(rightControl);
		focusDispatcher.setUpControl(upControl);
		focusDispatcher.setDownControl(downControl);
		focusDispatcher.setReplacementControl(replacementControl);
		focusDispatcher.setCursorDrawRule(cursorDrawRule);

		// Subclasses wire their child controls in this hook, which runs after all links and the
		// draw rule are set.
		createFocusTransferSystem();
	}

	public void createFocusTransferSystem() {
		// put your code here to manually set dependencies of each FocusableControl
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean keyboard) {
		return null;
	}

	@Override
	public void transferFocusToMyself(FocusableControl focusFromControl, int direction, boolean keyboard) {
		// The stage is null while the component is detached, so recording the last focused control
		// is skipped then.
		ScreenStage stage = getScreenStage();
		if (stage != null) {
			stage.setLastFocusedControl(this);
		}

		// focusDispatcher must already exist here, so initFocusDispatcher has to run before focus
		// is transferred.
		if (focusDispatcher.getFocusDispatcherListener() != null) {
			focusDispatcher.getFocusDispatcherListener().focusDispatched(focusFromControl, this, direction);
		}

		// The first transfer falls back to the default control. With the base default of null,
		// focus goes no further.
		if (lastFocusedControl == null) {
			lastFocusedControl = getDefaultFocusableControl(keyboard);
			if (lastFocusedControl != null) {
				lastFocusedControl.transferFocusToMyself(focusFromControl, direction, keyboard);
			}
		} else {
			lastFocusedControl.transferFocusToMyself(focusFromControl, direction, keyboard);
		}
	}

	@Override
	public FocusDispatcher getFocusDispatcher() {
		return focusDispatcher;
	}

	@Override
	public boolean canGainFocus() {
		// Focus follows visibility, so hidden components are skipped.
		return visible;
	}

	@Override
	public boolean keyDown(int keyCode) {
		if (focusDispatcher != null) {
			switch (keyCode) {
			// arrow keys, center and space
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 62:
				// This local variable shadows the field, and it is re-read after the default
				// control is stored.
				FocusableControl lastFocusedControl = getLastFocusedControl();
				if (lastFocusedControl == null) {
					setLastFocusedControl(getDefaultFocusableControl(true));
					lastFocusedControl = getLastFocusedControl();

					if (lastFocusedControl != null) {
						lastFocusedControl.transferFocusToMyself(null, 0, true);
					}
				}

				// The dispatcher moves focus only when this component is itself the focused
				// control. When a child or nothing holds focus, the key is left to the call below.
				if (lastFocusedControl == this) {
					focusDispatcher.handleKeyDown(keyCode, this);
				}
				break;
			default:
				break;
			}
		}
		// Every key, including the navigation keys already handled above, still reaches Table's
		// keyDown.
		return super.keyDown(keyCode);
	}

	@Override
	public FocusableControl getLastFocusedControl() {
		return lastFocusedControl;
	}

	@Override
	public void setLastFocusedControl(FocusableControl lastFocusedControl) {
		this.lastFocusedControl = lastFocusedControl;
	}
}
