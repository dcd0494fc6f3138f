/*
 * A libGDX Stage that also serves as a Screen. Each render clears the color buffer, acts and
 * draws, and adds table debug lines when the debug settings ask for them. Shared services are
 * copied from the autowired gdxHub in init, so the executor, screen manager and input manager stay
 * null until init has run. show and hide are final and guarded by the shown flag, with
 * showInternal and hideInternal as hooks for subclasses. Popups sit on a stack; while the top one
 * holds focusable content, the focus getters and setters forward to that content, and async runs
 * model work on the executor and posts results back to the game thread.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import java.util.Stack;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.context.impl.layout.LayoutListener;
import lorvario.util.lang.Callable;
import lorvario.util.lang.IXmlStringView;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

@Bean(id = "screenStage")
public class ScreenStage extends Stage implements Screen, LayoutListener, IXmlStringView, Initializing,
    IEventConsumer
{
    /**
     * Cancellation flag shared by async and the runnables it builds. It is read before scheduling,
     * before the model call, before posting and again when a posted callback runs, and nothing
     * here ever resets it.
     */
    public static class CancelHolder {
        private boolean cancel;

        public void cancelTask() {
            cancel = true;
        }
    }

    /**
     * Uses the runtime class, so each subclass reports its own name.
     */
    @Override
    public String xmlName() {
        return getClass().getName();
    }

    /**
     * Reports the stage size, which the constructor also copies onto the root group.
     */
    @Override
    public void xmlAttrs(XmlStringBuilder b) {
        b.attr("width", width);
        b.attr("height", height);
    }

    /**
     * Nests the XML view built from the root group.
     */
    @Override
    public void xmlContent(XmlStringBuilder b) {
        b.element(GdxHelper.xmlStringView(root));
    }

    /**
     * Lookup function used by getBean with a Class and by getBeanByName with a name string; the
     * result is cast to the requested type without a check.
     */
    public Callable.CRP<Object, Object> beanFactory;

    /**
     * Filled from gdxHub in init, as are the other service fields below.
     */
    protected ScheduledExecutorService executor;
    public GdxContextGame game;

    protected GdxDebugSettings gdxDebugSettings;
    protected GdxFactory gdxFactory;

    @Autowired
    public GdxHub gdxHub;

    public boolean historyPushDisabled;
    /**
     * When true, the next hide only clears this flag and leaves shown and hideInternal untouched.
     */
    public boolean ignoreNextHide;

    protected InputManager inputManager;

    protected transient Log log = LogFactory.getLog(getClass());

    protected ScreenManager screenManager;

    /**
     * Set by show and cleared by hide; show does nothing while it is true, and hide asserts it.
     */
    public boolean shown;

    /**
     * Open popups, newest on top; getPopup peeks, showPopup pushes and hidePopup pops.
     */
    Stack<PopupView> popupStack = new Stack<PopupView>();
    
    /**
     * Focus memory for the screen itself, read or written only when the top popup has no focusable
     * content.
     */
    private FocusableControl lastFocusedControl;

    /**
     * Size and stretch come from the game settings and drawing uses the shared sprite batch, so
     * GdxHelper.game must be set before any screen is built.
     */
    public ScreenStage() {
        super(GdxHelper.game.getSettings().width, GdxHelper.game.getSettings().height, 
            GdxHelper.game.getSettings().stretch, GdxHelper.spriteBatch);        
        
        root.width = width;
        root.height = height;
    }

    public void addActorBefore(Actor actorBefore, Actor actor) {
        root.addActorBefore(actorBefore, actor);
    }

    public void addActorAfter(Actor actorAfter, Actor actor) {
        root.addActorAfter(actorAfter, actor);
    }

    protected <T> T getBean(Class<T> c) {
        return (T) beanFactory.call(c);
    }

    /**
     * The class argument only types the cast; the lookup uses the name alone.
     */
    protected <T> T getBeanByName(Class<T> c, String s) {
        return (T) beanFactory.call(s);
    }

    public Screen getScreen() {
        return screenManager.getScreen();
    }

    @Override
    public void consumeEvent(IEvent event) {
    }

    @Override
    public void destroy() {
        GdxHelper.destroyHierarchy(root);
    }

    /**
     * Must run on the game thread after a matching show. With ignoreNextHide set, one hide is
     * swallowed and the stage stays marked as shown.
     */
    @Override
    public final void hide() {
        assert GdxHelper.isGdxThread();
        assert shown;
        if (ignoreNextHide) {
            ignoreNextHide = false;
        } else {
            hideInternal();
            shown = false;
        }
    }

    public void hideInternal() {
    }

    /**
     * render checks gdxDebugSettings for null, but the other fields are used without checks, so
     * they must be set here first.
     */
    @Override
    public void init() {
        game = gdxHub.game;
        executor = gdxHub.executor;
        gdxFactory = gdxHub.gdxFactory;
        screenManager = gdxHub.screenManager;
        inputManager = gdxHub.inputManager;
        gdxDebugSettings = gdxHub.gdxDebugSettings;
    }

    @Override
    public void layoutCreated(Object bean) {
    }

    @Override
    public void pause() {
    }

    /**
     * Zero delay, so the task runs on an executor thread as soon as one is free.
     */
    public ScheduledFuture<?> schedule(Runnable runnable) {
        return executor.schedule(runnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * The color buffer is cleared each frame before act and draw. Table debug lines come last, on
     * top of the actors, and only when debug settings exist with drawDebug set.
     */
    @Override
    public void render(float delta) {
        Gdx.graphics.getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);
        act(delta);
        draw();

        if (gdxDebugSettings != null && gdxDebugSettings.drawDebug) {
            Table.drawDebug(this);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    /**
     * On the first show after a hide, focus goes to the remembered control, or failing that to the
     * default chosen with keyPressed false; then showInternal runs and shown is set. Repeated
     * calls while shown do nothing.
     */
    @Override
    public final void show() {
        assert GdxHelper.isGdxThread();
        if (!shown) {
            if (getLastFocusedControl() == null) {
                setLastFocusedControl(getDefaultFocusableControl(false));
            }            
            // The default may also be null, in which case keyboard focus is left as it was.
            if (getLastFocusedControl() != null) {
                setKeyboardFocus((Actor) getLastFocusedControl());
            }
            showInternal();
            shown = true;
        }
    }

    public void showInternal() {
    }

    public void setScreen(Class<? extends Screen> type, Object... parameters) {
        screenManager.setScreen(type, parameters);
    }

    public void disableInput() {
        if (inputManager.processors().contains(this)) {
            inputManager.processors().remove(this);
        }
    }

    /**
     * Only the current screen may take input. It is inserted at the front of the processor list,
     * and the contains check stops it being added twice.
     */
    public void enableInput() {
        if (this.equals(screenManager.getScreen())) {
            if (!inputManager.processors().contains(this)) {
                inputManager.processors().add(this, 0);
            }
        }
    }

    public void prepare() {
    }

    /**
     * Call on the game thread; if the holder is already cancelled, nothing is scheduled.
     */
    public <R> void async(final Callable.CR<R> modelCall, final Callable.CP<R> viewCall,
        final Callable.CP<Exception> viewCallFailure, final CancelHolder cancel) {
        if (cancel != null && cancel.cancel) {
            return;
        }
        assert GdxHelper.isGdxThread();
        Runnable runnable = getRunnable(modelCall, viewCall, viewCallFailure, cancel);
        executor.schedule(runnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * The returned runnable runs modelCall off the game thread. On success the result is posted
     * through the game's task manager to viewCall; on an Exception it is logged and posted to
     * viewCallFailure. A null callback means that outcome is dropped. Cancellation is checked
     * before the model call, before posting and again inside the posted task, so a cancel that
     * comes after the model finishes still stops the view update.
     */
    public <R> Runnable getRunnable(final Callable.CR<R> modelCall, final Callable.CP<R> viewCall,
        final Callable.CP<Exception> viewCallFailure, final CancelHolder cancel) {
        return new Runnable() {
            @Override
            public void run() {
                assert !GdxHelper.isGdxThread();
                if (cancel != null && cancel.cancel) {
                    return;
                }
                try {
                    // Held in a final local so the posted task can hand it to viewCall.
                    final R b = modelCall.call();
                    if (viewCall != null && (cancel == null || !cancel.cancel)) {
                        game.taskManager().add(new Runnable() {
                            @Override
                            public void run() {
                                if (cancel != null && cancel.cancel) {
                                    return;
                                }
                                assert GdxHelper.isGdxThread();
                                viewCall.call(b);
                            }
                        });
                    }
                } catch (final Exception e) {
                    log.error("Failed to invoke modelCall for " + modelCall, e);
                    if (viewCallFailure != null && (cancel == null || !cancel.cancel)) {
                        game.taskManager().add(new Runnable() {
                            @Override
                            public void run() {
                                if (cancel != null && cancel.cancel) {
                                    return;
                                }
                                assert GdxHelper.isGdxThread();
                                viewCallFailure.call(e);
                            }
                        });
                    }
                }
            }
        };
    }

    public <T> void async(Callable.CR<T> modelCall, Callable.CP<T> viewCall) {
        async(modelCall, viewCall, null, null);
    }

    /**
     * The result is discarded; failures are only logged.
     */
    public <T> void async(Callable.CR<T> modelCall) {
        async(modelCall, null, null, null);
    }

    public <T> void async(Callable.CR<T> modelCall, Callable.CP<T> viewCall, CancelHolder cancel) {
        async(modelCall, viewCall, null, cancel);
    }

    /**
     * Back closes the top popup first. With no popup, the screen manager goes back, and when it
     * cannot, the app exits. Always returns true, so the key counts as handled.
     */
    public boolean onBack() {
        if (!hidePopupIfShown()) {
            if (screenManager.canBack()) {
                screenManager.back();
            } else {
                Gdx.app.exit();
            }
        }
        return true;
    }
    
    /**
     * Returns true whenever the stack holds a popup, even one not currently shown, so onBack then
     * stops without navigating.
     */
    protected final boolean hidePopupIfShown() {
        PopupView popup = getPopup();
        if (popup != null) {
            if (popup.isShown()) {
                hidePopup();
            }
            return true;
        }
        return false;
    }
    
	/**
	 * Arrow keys first make sure a control holds focus. With none remembered, the default chosen
	 * with keyPressed true gets focus and the key is consumed, so the first press only selects a
	 * control. With one remembered, focus is reasserted on it and the Stage then handles the key.
	 * If no default exists, the key falls through to the Stage.
	 */
	@Override
	public boolean keyDown(int keycode) {
		boolean ret;
		switch (keycode) {
		case Keys.UP:
		case Keys.DOWN:
		case Keys.LEFT:
		case Keys.RIGHT:
			FocusableControl control = getLastFocusedControl();
			if (control == null) {
				FocusableControl newControl = getDefaultFocusableControl(true);
				setLastFocusedControl(newControl);
				control = getLastFocusedControl();
				if (control != null) {
					control.transferFocusToMyself(null, 0, true);
					ret = true;
				} else {
					ret = super.keyDown(keycode);
				}						
			} else {
				control.transferFocusToMyself(null, 0, true);
				ret = super.keyDown(keycode);
			}
			break;
		default:
			ret = super.keyDown(keycode);
			break;
		}
		return ret;
	}
    
    /**
     * When the top popup's content is focusable, the popup's own focus memory is returned, so the
     * screen's field is hidden until that popup closes.
     */
    public FocusableControl getLastFocusedControl() {
    	PopupView popup = getPopup();
    	if (popup != null && popup.content instanceof FocusableControl) {
    		return ((FocusableControl)popup.content).getLastFocusedControl();
    	}
    	return lastFocusedControl;
    }
    
    /**
     * Same routing: focusable popup content picks its own default; otherwise the top-level hook
     * does.
     */
    public FocusableControl getDefaultFocusableControl(boolean keyPressed) {
    	PopupView popup = getPopup();
    	if (popup != null && popup.content instanceof FocusableControl) {
    		FocusableControl popupWidget = (FocusableControl)popup.content;
    		return popupWidget.getDefaultFocusableControl(keyPressed);
    	} else {
    		return getDefaultTopLevelFocusingControl(keyPressed);
    	}    	    
    }
    
    /**
     * Hook for subclasses; null means the screen has no default focus target.
     */
    public FocusableControl getDefaultTopLevelFocusingControl(boolean keyPressed) {
    	return null;
    }
    
    /**
     * Writes go to the top popup's content when it is focusable, and are skipped when the control
     * is that content itself; otherwise the screen's own field is set.
     */
    public void setLastFocusedControl(FocusableControl focusingControl) {
    	PopupView popup = getPopup();
    	if (popup != null && popup.content instanceof FocusableControl) {
    		FocusableControl content = (FocusableControl)popup.content;
    		if (content != focusingControl) {
    			content.setLastFocusedControl(focusingControl);
    		}
    	} else {
    		lastFocusedControl = focusingControl;
    	}
    }
    
    
    public void showPopup(final Actor component) {
        showPopup(component, null);
    }

    /**
     * A new PopupView bean is fetched on each call, passed to initPopup, shown, pushed and
     * reported to the screen manager. For focusable content, the control holding keyboard focus,
     * if it is focusable, is saved as the replacement that hidePopup restores; focus is cleared
     * and then moved into the popup.
     */
    public void showPopup(final Actor component, PopupView.PopupViewSettings settings) {
        PopupView view = getBean(PopupView.class);
        initPopup(view, component);
        view.show(this, component, settings);
        popupStack.push(view);
        screenManager.popupShown(this, view, component);
        
        if (component instanceof FocusableControl) {
            FocusableControl control = (FocusableControl)component;    
            Actor keyboardFocus = getKeyboardFocus();
            FocusableControl replacementControl = keyboardFocus instanceof FocusableControl 
                    ? (FocusableControl)keyboardFocus : null;              
            setKeyboardFocus(null);
            control.initFocusDispatcher((byte)0, null, null, null, null, null, replacementControl);
            // The last flag is true only when a focusable control was displaced.
            control.transferFocusToMyself(null, 0, replacementControl != null);
        }
    }

    public void showPopup(Class<? extends AbstractComponent> componentType) {
        showPopup((AbstractComponent) getBean(componentType));
    }

    public void initPopup(PopupView view, Actor component) {
    }

    public PopupView getPopup() {
        return popupStack.isEmpty() ? null : popupStack.peek();
    }

    /**
     * Pops first, so the default-focus lookups below already see the next popup or the screen
     * itself; Stack.pop throws EmptyStackException when no popup is open. Focus goes to the saved
     * replacement when it is an Actor, else to the default, else is cleared. The chosen control is
     * stored as last focused only after the view starts hiding.
     */
    public void hidePopup(Callable.CRP<Actor, Actor> hideEndCallable) {
        PopupView view = popupStack.pop();
        FocusableControl focusOnHide = null;
		if (view.content instanceof FocusableControl) {			
			FocusableControl control = ((FocusableControl) view.content).getFocusDispatcher().getReplacementControl();
			if (control instanceof Actor) {
				setKeyboardFocus((Actor)control);
			} else {
				control = getDefaultFocusableControl(false);
				if (control instanceof Actor) {
					setKeyboardFocus((Actor)control);
				} else {
					setKeyboardFocus(null);
				}				
			}
			focusOnHide = control;
		}        
        view.hide(hideEndCallable);
        if (focusOnHide != null) {
            setLastFocusedControl(focusOnHide);
        }
    }

    public void hidePopup() {
        hidePopup(null);
    }

    /**
     * Pops one popup at a time, so each restores focus in turn, and stops when the stack is empty.
     */
    public void hidePopups() {
        while (getPopup() != null) {
            hidePopup();
        }
    }

}
