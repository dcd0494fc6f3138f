/*
 * Declares screen navigation for the game: setting screens by instance or by type with parameters,
 * going back along a stack of screen types, transition screens, popup notifications, and filters
 * registered as callables over SetScreenContext. SetScreenContext carries the target screen type
 * and a flat name/value parameter array, which a filter can change through setParameter.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.common.gdx.impl.TransitionScreen;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.EventHelper;
import lorvario.util.lang.event.IEventProducer;
import lorvario.util.lang.list.UnsyncStack;
import lorvario.util.lang.registry.Registry;

public interface ScreenManager extends IEventProducer {

    /**
     * Every event name below is this prefix followed by the constant's own name.
     */
    String EVENT_PREFIX = EventHelper.getEventPrefix(ScreenManager.class);
    String EVENT_SCREEN_TRANSITION_BEGIN = EVENT_PREFIX + "EVENT_SCREEN_TRANSITION_BEGIN";
    String EVENT_SCREEN_CHANGED = EVENT_PREFIX + "EVENT_SCREEN_CHANGED";
    String EVENT_POPUP_SHOWN = EVENT_PREFIX + "EVENT_POPUP_SHOWN";
    String EVENT_POPUP_HIDDEN = EVENT_PREFIX + "EVENT_POPUP_HIDDEN";
    String EVENT_POPUP_DISMISSED = EVENT_PREFIX + "EVENT_POPUP_DISMISSED";

    boolean back();

    <T extends Screen> boolean back(Class<T> c);

    void callOnScreenHide(Runnable r);

    boolean canBack();

    void closeScreenStack();

    <T> T getParameter(Class<T> clazz, String name);

    Class<? extends Screen> getPrevScreenType();

    Screen getScreen();

    <T extends Screen> T getScreen(Class<T> clazz);

    UnsyncStack<Class<? extends Screen>> getScreenStack();

    Class<? extends TransitionScreen> getTransitionScreenType();

    Registry<Callable.CP<StringBuilder>> infoBuilders();

    boolean isTransitioning();

    void popupHidden(ScreenStage stage, Actor source);

    void popupHidden(ScreenStage stage, PopupView view, Actor source);

    void popupShown(ScreenStage stage, PopupView view, Actor source);

    Registry<Callable.CP<SetScreenContext>> screenFilters();

    void setScreen(Screen s, Object... parameters);

    void setScreen(Class<? extends Screen> c, Object... parameters);

    void setTransitionScreenType(Class<? extends TransitionScreen> transitionScreenClass);

    class SetScreenContext {
        /**
         * Entries alternate: even indexes hold names, and each odd index holds the value for the
         * name before it.
         */
        public Object[] parameters;
        public Class<? extends Screen> screenType = null;

        public SetScreenContext(Class<? extends Screen> screenType, Object[] parameters) {
            this.screenType = screenType;
            this.parameters = parameters;
        }

        public void setParameter(String name, Object value) {
            // copy parameters and add or override new value passed
            int i;
            // A null array counts as empty, so the first setParameter call on it creates a
            // two-element array.
            int n = parameters != null ? parameters.length : 0;
            boolean f = false;
            // Only even indexes are compared, and the loop stops at the first match. name must not
            // be null, because equals is called on it. For {"a", 1}, setParameter("a", 5) changes
            // index 1 to 5 in the same array.
            for (i = 0; !f && i < n; i += 2) {
                Object p = parameters[i];
                if (name.equals(p)) {
                    f = true;
                    // override value
                    parameters[i + 1] = value;
                }
            }
            // A new array of length n + 2 is copied, extended and swapped in, so {"a", 1} with
            // name "b" becomes {"a", 1, "b", value}. An override instead changes the existing
            // array in place.
            if (!f) {
                // add new entry
                Object[] a = new Object[n + 2];
                if (parameters != null) {
                    System.arraycopy(parameters, 0, a, 0, n);
                }
                a[n++] = name;
                a[n++] = value;
                parameters = a;
            }
        }
    }
}
