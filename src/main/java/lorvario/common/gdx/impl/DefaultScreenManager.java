/*
 * Switches game screens through a queue: setScreen and back validate their arguments and queue a
 * SetScreenCommand on a command manager built from game time, so the change is made when the
 * command starts, not inside the caller. Starting a command runs the screen filters and stores the
 * key-value parameters. It then either shows a transition screen, whose next screen is applied
 * once it finishes, or fetches the target from a per-class cache filled by screenFactory.
 * applyScreen records the hidden screen's class on a history stack used by back and moves the
 * input-processor registration from the old screen to the new one. A time listener keeps a debug
 * info label current, and a key handler routes some key codes to the current stage.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Delay;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.Remove;
import com.badlogic.gdx.scenes.scene2d.actions.Repeat;
import com.badlogic.gdx.scenes.scene2d.actions.RotateBy;
import com.badlogic.gdx.scenes.scene2d.actions.RotateTo;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.InputManager;
import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.AppDebugScreen;
import lorvario.context.IContext;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.context.impl.annotations.Properties;
import lorvario.context.impl.annotations.Property;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.list.UnsyncStack;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.time.Command;
import lorvario.util.time.CommandManager;
import lorvario.util.time.Time;
import lorvario.util.time.TimeLog;
import lorvario.util.time.impl.CommandManagerImpl;

@Bean
public class DefaultScreenManager extends GenericBean implements ScreenManager, Initializing {

  /**
   * Queues screen change commands, driven by game time.
   */
  CommandManager commandManager;
  @Autowired
  public IContext context;
  /**
   * Last screen given to applyScreen; getScreen() instead asks the game for what it shows.
   */
  Screen currentScreen;

  @Click(screen = AppDebugScreen.class)
  @Autowired("debug")
  @Properties({ @Property(name = "width", value = "64"), @Property(name = "height", value = "32") })
  public TextButton debugButton;
  @Autowired(required = false)
  public GdxContextGame game;
  @Preferences
  public GdxDebugSettings gdxDebugSettings;
  /**
   * Info label
   */
  @GdxLabel
  public Label infoLabel;
  /**
   * Wall-clock deadline in milliseconds for the next label refresh, set one interval ahead by each
   * updateInfoLabel call.
   */
  private long infoLabelUpdateTime;
  StringBuilder infoStringBuilder = new StringBuilder();
  @Autowired
  public InputManager inputManager;
  /**
   * History of hidden screen classes; the top is the screen most recently left, and back pops from
   * it.
   */
  UnsyncStack<Class<? extends Screen>> screenTypeStack = new UnsyncStack<Class<? extends Screen>>();
  /**
   * Creates a screen for a class; used both for cached screens and for transition screens, which
   * are never put into the cache.
   */
  public Callable.CRP<Screen, Class<? extends Screen>> screenFactory;
  @Autowired
  public SystemApi systemApi;
  /**
   * true if screen changed to transition screen (some other screen is set next)
   */
  private boolean transition;
  /**
   * When set, and not disabled in the debug settings, every change requested by class passes
   * through a new screen of this type.
   */
  public Class<? extends TransitionScreen> transitionScreenType;

  /**
   * Filled from a command's key-value pairs before the target screen is created, and cleared after
   * each non-transition screen is applied. Values are therefore readable while the target is built
   * and prepared, and during a transition, but not after the change completes.
   */
  Map<String, Object> parameters = new HashMap<String, Object>();
  /**
   * Run once at the next non-transition screen change, then discarded.
   */
  List<Runnable> screenChangeCallbacks = new ArrayList<Runnable>();
  Registry<Callable.CP<SetScreenContext>> screenFilters = new RegistryImpl<Callable.CP<SetScreenContext>>();

  /**
   * Milliseconds between label refreshes; with 1000 the text is rebuilt at most about once a
   * second, plus each time the label is reattached.
   */
  private long infoLabelUpdateInterval = 1000;
  Registry<Callable.CP<StringBuilder>> infoBuilders = new RegistryImpl<Callable.CP<StringBuilder>>();

  /**
   * Screen cache keyed by screen class, filled by getScreen(Class) and pruned by
   * destroyHiddenScreens.
   */
  Map/* Class<? extends Screen), Screen) */screens = new HashMap() ;

  /**
   * On each game tick, attaches the label to the shown stage when showInfo is on, refreshes it
   * once the deadline has passed, and detaches it when showInfo is off.
   */
  Time.Listener timeListener = new Time.Listener.Adapter() {
    @Override
    public void update(Time time) {

      if (gdxDebugSettings.showInfo) {
        if (infoLabel.getStage() == null && game.getGame().getScreen() != null) {
          // add info label to stage
          getStage(false).addActor(infoLabel);
          updateInfoLabel();
        }

        if (System.currentTimeMillis() >= infoLabelUpdateTime) {
          updateInfoLabel();
        }
      } else {
        if (infoLabel.getStage() != null) {
          infoLabel.remove();
        }
      }
    }
    
  };
  
  @Override
  public void init() {
    super.init();
    // Added at the end of the registry, while screens are inserted at index 0, so a screen that
    // consumes a key keeps it from this handler.
    inputManager.processors().add(inputProcessor);
    game.time().listeners().add(timeListener);
    // Commands advance with game time, so a queued change waits for the next time update.
    commandManager = new CommandManagerImpl(game.time());
  }

  @Override
  public void destroy() {
    inputManager.processors().remove(inputProcessor);
    game.time().listeners().remove(timeListener);
    super.destroy();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Screen> T getScreen(Class<T> screenType) {
    // A cached screen is returned as is. On a miss, hidden screens may be destroyed first, and the
    // new one is created and cached. prepare runs on every call for ScreenStage results, cached or
    // new.
    Screen screen = (Screen) screens.get(screenType);
    if (screen == null) {

      if (systemApi.isLowMemoryGc() || gdxDebugSettings.destroyHiddenScreens) {
        destroyHiddenScreens(screenType);
      }

      //create new screen if it is not already in cache
      if (TimeLog.enabled()) {
        TimeLog.begin("getScreen(" + screenType.getSimpleName() + ")");
      }
      screen = screenFactory.call(screenType);
      screens.put(screenType, screen);
      if (TimeLog.enabled()) {
        TimeLog.end();
      }
    }

    if (screen instanceof ScreenStage) {
      ((ScreenStage) screen).prepare();
    }

    return (T) screen;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void destroyHiddenScreens(Class<? extends Screen> currentScreenType) {
    // cache actions
    {
      Group root = new Group();
      // Calls each action factory ten times on a throwaway group and clears the actions straight
      // away; nothing from this block is kept.
      for (int i = 0; i < 10; ++i) root.action(Delay.$ ( FadeIn.$(0), 0));
      for (int i = 0; i < 10; ++i) root.action(FadeIn.$(0));
      for (int i = 0; i < 10; ++i) root.action(FadeOut.$(0));
      for (int i = 0; i < 10; ++i) root.action(FadeTo.$(0,0));
      for (int i = 0; i < 10; ++i) root.action(Forever.$(MoveBy.$(0,0,0)));
      for (int i = 0; i < 10; ++i) root.action(MoveBy.$(0,0,0));
      for (int i = 0; i < 10; ++i) root.action(MoveTo.$(0,0,0));
      for (int i = 0; i < 10; ++i) root.action(Parallel.$());
      for (int i = 0; i < 10; ++i) root.action(Remove.$());
      for (int i = 0; i < 10; ++i) root.action(Repeat.$(Remove.$(),1));
      for (int i = 0; i < 10; ++i) root.action(RotateBy.$(0,0));
      for (int i = 0; i < 10; ++i) root.action(RotateTo.$(0,0));
      for (int i = 0; i < 10; ++i) root.action(ScaleTo.$(0,0,0));
      for (int i = 0; i < 10; ++i) root.action(Sequence.$());
      root.clearActions();
    }
    
    for (Iterator iterator = screens.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<Class<? extends Screen>, ScreenStage> e = (Map.Entry<Class<? extends Screen>, ScreenStage>) iterator.next();
      Class<? extends Screen> key = e.getKey();
      ScreenStage value = e.getValue();
      // check keep alive
      if (currentScreenType != null && currentScreenType.equals(key) || context.isSingleton(value)) {
        continue;
      }

      // destroy hidden screen
      if (log.isInfoEnabled()) {
        log.info("Destroying screen: " + value);
      }

      value.destroy();
      
      // unregister input processor
      if (inputManager.processors().contains(value)) {
        // A destroyed screen must not stay registered, or it would keep receiving input.
        inputManager.processors().remove(value);
      }

      // unregister event consumer
      if (containsEventConsumer(value)) {
        removeEventConsumer(value);
      }
      
      // Removing through the iterator keeps the entry-set iteration valid, which a direct map
      // removal would break.
      iterator.remove();
    }
  }

  @Override
  public Screen getScreen() {
    // While a transition runs, this returns the transition screen.
    return game.getGame().getScreen();
  }

  @Override
  public void setScreen(Screen screen, Object... parameters) {
    queueSetScreen(true, null, screen, parameters);
  }

  @Override
  public void setScreen(Class<? extends Screen> screenType, Object... parameters) {
    queueSetScreen(true, screenType, null, parameters);
  }

  /**
   * Exactly one of type and instance must be given. Parameters are key-value pairs, for example
   * ("level", 3) stores "level" = 3 at command start. The assertions run only with assertions
   * enabled, but a non-string key always throws here, before anything is queued.
   */
  void queueSetScreen(boolean pushHistory, Class<? extends Screen> screenType, Screen screen, Object... parameters) {
    assert (screenType != null ^ screen != null) : "Screen instance either type must be set";
    assert parameters == null || parameters.length % 2 == 0 : "Parameters invalid";
    if (parameters != null) {
      for (int i = 0; i < parameters.length; i += 2) {
        if (!(parameters[i] instanceof String)) {
          throw new IllegalArgumentException("Parameters even elements should be of type string");
        }
      }
    }
    SetScreenCommand c = new SetScreenCommand();
    c.pushHistory = pushHistory;
    c.screenType = screenType;
    c.screen = screen;
    c.parameters = parameters;

    commandManager.addCommand(c);
  }

  /**
   * Order matters: the old screen is hidden (history, input removal) before the new one is
   * registered and handed to the game, and callbacks run only after the game shows the new screen.
   */
  void applyScreen(Screen screen, boolean pushHistory) {
    assert GdxHelper.isGdxThread();

    // The transition flag decides both input registration and whether callbacks and parameters are
    // consumed.
    transition = screen instanceof TransitionScreen;

    // hide info label from current stage
    infoLabel.remove();

    if (currentScreen != null) {
      hideCurrentScreen(pushHistory);
    }

    // for transition screen do not automatically register input processor, use
    // the one already registered
    if (!transition) {
      // Transition screens are not registered, so getStage(true) yields null while one is shown
      // and the back and popup keys find no stage.
      if (screen instanceof InputProcessor) {
        InputProcessor p = (InputProcessor) screen;
        if (!inputManager.processors().contains(p)) {
          inputManager.processors().add(p, 0);
        }
      }
    }

    // screen is expected to be a stage
    Stage stage = (Stage) screen;

    currentScreen = screen;
    game.getGame().setScreen(currentScreen);

    if (!transition) {
      if (log.isDebugEnabled()) {
        log.debug(String.format("set screen : %1s", screen));
      }

      // call all screen change callbacks
      for (Runnable r : screenChangeCallbacks) {
        r.run();
      }
      // Callbacks and parameters belong to one completed change, so they are cleared right after
      // the new screen is in place.
      screenChangeCallbacks.clear();
      parameters.clear();
    }

    // debug button
    if (game.getSettings().debug && !gdxDebugSettings.hideDebugButton) {
      stage.addActor(debugButton);
    }

    // debug info
    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder();
      sb.append("Screen history: ");
      for (Class<? extends Screen> clazz : screenTypeStack) {
        sb.append(clazz.getName());
        sb.append(", ");
      }
      log.debug(sb.toString());
    }

    // signal screen is changed
    fireEvent(EVENT_SCREEN_CHANGED, screen);
  }

  private void hideCurrentScreen(boolean pushHistory) {
    Screen currentScreen = getScreen();
    if (currentScreen != null) {

      if (log.isDebugEnabled()) {
        log.debug(String.format("disposing screen : %1s", currentScreen));
      }
      // add history to be able to go back
      ScreenStage scr = currentScreen instanceof ScreenStage ? (ScreenStage) currentScreen : null;

      // No push on back navigation, on screens with history push disabled, or when the top already
      // holds this class, so leaving A twice in a row stores A once.
      if (pushHistory && currentScreen != null
          && (scr == null || !scr.historyPushDisabled)
          && (screenTypeStack.isEmpty() || !screenTypeStack.peek().equals(currentScreen.getClass()))) {
        screenTypeStack.push(currentScreen.getClass());
      }

      if (currentScreen instanceof InputProcessor && inputManager.processors().contains((InputProcessor) currentScreen)) {
        inputManager.processors().remove((InputProcessor) currentScreen);
      }
    }
  }

  @Override
  public Class<? extends Screen> getPrevScreenType() {
    return screenTypeStack.isEmpty() ? null : screenTypeStack.peek();
  }

  @Override
  public boolean canBack() {
    return !screenTypeStack.isEmpty();
  }

  @Override
  public void closeScreenStack() {
    screenTypeStack.clear();
  }

  @Override
  public UnsyncStack<Class<? extends Screen>> getScreenStack() {
    return screenTypeStack;
  }

  @Override
  public boolean back() {
    if (canBack()) {
      // The popped class is shown with pushHistory false, so the screen being left is not
      // recorded. For example, with stack [A, B] while C is shown, back shows B and leaves [A].
      queueSetScreen(false, screenTypeStack.pop(), null);
      return true;
    } else {
      return false;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Screen> boolean back(Class<T> screenType) {
    // The contains check ensures the pop loop ends. With C on top of [A, B, C], back(A) pops C, B
    // and A, leaving the stack empty, and shows A.
    if (screenTypeStack.contains(screenType)) {
      // pop history down to the requested type
      Class<? extends Screen> c = screenTypeStack.pop();
      while (!c.equals(screenType)) {
        c = screenTypeStack.pop();
      }

      queueSetScreen(false, screenType, null);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public Class<? extends TransitionScreen> getTransitionScreenType() {
    return transitionScreenType;
  }

  @Override
  public void setTransitionScreenType(Class<? extends TransitionScreen> type) {
    this.transitionScreenType = type;
  }

  public void setParameter(String key, Object value) {
    parameters.put(key, value);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(Class<T> clazz, String key) {
    // Unchecked cast; a missing key gives null, and a value of another type fails only where the
    // caller uses it.
    return (T) parameters.get(key);
  }

  /**
   * Null when the shown screen is not a ScreenStage, or when inputOnly is set and that stage is
   * not registered for input.
   */
  private ScreenStage getStage(boolean inputOnly) {
    Screen screen = getScreen();
    ScreenStage res = null;
    if (screen != null && screen instanceof ScreenStage) {
      // can be TransitionScreen
      res = (ScreenStage) screen;
      if (inputOnly && !inputManager.processors().contains(res)) {
        res = null;
      }
    }
    return res;
  }

  private void updateInfoLabel() {
    infoLabelUpdateTime = System.currentTimeMillis() + infoLabelUpdateInterval;

    // The builder is reused on every refresh, so it is emptied first.
    infoStringBuilder.delete(0, infoStringBuilder.length());

    if (gdxDebugSettings.showFps) {
      infoStringBuilder.append("FPS: ");
      infoStringBuilder.append(String.valueOf(Gdx.graphics.getFramesPerSecond()));
      infoStringBuilder.append("\r\n");
    }

    if (gdxDebugSettings.showMemory) {
      Runtime rt = Runtime.getRuntime();
      infoStringBuilder.append("Memory, free=");
      infoStringBuilder.append(StringHelper.getInstance().getLengthFormatted(rt.freeMemory()));
      infoStringBuilder.append(", max=");
      infoStringBuilder.append(StringHelper.getInstance().getLengthFormatted(rt.maxMemory()));
      infoStringBuilder.append(", total=");
      infoStringBuilder.append(StringHelper.getInstance().getLengthFormatted(rt.totalMemory()));
      infoStringBuilder.append("\r\n");
    }

    if (gdxDebugSettings.showScreenStack) {
      infoStringBuilder.append("Screens: ");
      for (Class<? extends Screen> c : screenTypeStack) {
        infoStringBuilder.append(c.getSimpleName());
        infoStringBuilder.append(" > ");
      }
      // screen it self
      if (getScreen() != null) {
        infoStringBuilder.append(getScreen().getClass().getSimpleName());
      }
      infoStringBuilder.append("\r\n");
    }

    if (gdxDebugSettings.showInputProcessors) {
      infoStringBuilder.append("Processors: ");
      for (InputProcessor p : inputManager.processors()) {
        infoStringBuilder.append(p.getClass().getSimpleName());
        infoStringBuilder.append(", ");
      }
      infoStringBuilder.append("\r\n");
    }

    // Registered info builders append after the built-in lines and may also change them.
    for (Callable.CP<StringBuilder> builder : infoBuilders) {
      builder.call(infoStringBuilder);
    }

    infoLabel.setText(infoStringBuilder.toString());
    if (infoLabel.parent != null) {
      List<Actor> children = infoLabel.parent.getActors();
      Actor lastItem = children.get(children.size() - 1);
      // Re-adding the label moves it to the end of the child list, so it is drawn above actors
      // added after it.
      if (lastItem != infoLabel) {
        // keep label on top of other actors
        infoLabel.getStage().addActor(infoLabel);
      }
      infoLabel.x = 12;
      // Places the label near the top-left corner; for a root 480 high and text 20 high, y = 480 -
      // 10 - 12 = 458.
      infoLabel.y = infoLabel.getStage().getRoot().height - infoLabel.getTextBounds().height / 2 - 12;
    }
  }

  @Override
  public void callOnScreenHide(Runnable clean) {
    // The runnable runs after the next non-transition screen is shown, not when the current screen
    // is hidden.
    screenChangeCallbacks.add(clean);
  }

  @Override
  public Registry<Callable.CP<SetScreenContext>> screenFilters() {
    return screenFilters;
  }

  @Override
  public Registry<Callable.CP<StringBuilder>> infoBuilders() {
    return infoBuilders;
  }

  @Override
  public boolean isTransitioning() {
    return getScreen() instanceof TransitionScreen;
  }

  @Override
  public void popupShown(ScreenStage screen, PopupView popup, Actor actor) {
    fireEvent(EVENT_POPUP_SHOWN, screen, popup, actor);
  }

  @Override
  public void popupHidden(ScreenStage screen, PopupView popup, Actor actor) {
    fireEvent(EVENT_POPUP_HIDDEN, screen, popup, actor);
  }

  @Override
  public void popupHidden(ScreenStage screen, Actor actor) {
    fireEvent(EVENT_POPUP_DISMISSED, screen, actor);
  }

  /**
   * One queued change. start resolves and applies it; update swaps in the transition's next screen
   * once the transition finishes; isFinished is true at once when no transition was started.
   */
  class SetScreenCommand implements Command {
    boolean pushHistory;
    Class<? extends Screen> screenType;
    Screen screen;
    Object[] parameters;
    /**
     * Set only when start began a transition.
     */
    TransitionScreen transitionScreen;

    @Override
    public void start(Time time) {
      assert GdxHelper.isGdxThread();
      assert !isTransitioning() : "Cannot change screen while transition in progress";
      assert (screenType != null ^ screen != null) : "Screen instance either type must be set";

      // apply filters
      SetScreenContext context = null;
      // The context is created only if some filter exists; its type is the instance's class when
      // an instance was given.
      for (Callable.CP<SetScreenContext> filter : screenFilters) {
        // lazy create context object
        if (context == null) {
          context = new SetScreenContext(screenType == null && screen != null ? screen.getClass() : screenType, parameters);
        }
        filter.call(context);
      }
      // Type and parameters are read back after all filters ran, so a filter can redirect the
      // change or rewrite its parameters.
      if (context != null) {
        screenType = context.screenType;
        parameters = context.parameters;
      }

      // apply parameters
      if (parameters != null) {
        // Stored before the target screen is created, so its creation and prepare can read them
        // through getParameter.
        for (int i = 0; i < parameters.length; i += 2) {
          String key = (String) parameters[i];
          Object value = parameters[i + 1];
          setParameter(key, value);
        }
      }

      // Only changes requested by class use the transition; a change requested by instance is
      // applied directly.
      if (screenType != null && !gdxDebugSettings.transitionScreenDisabled && transitionScreenType != null) {
        // start transition
        transitionScreen = (TransitionScreen) screenFactory.call(transitionScreenType);
        // The current screen must be a ScreenStage here, or the cast throws.
        transitionScreen.start((ScreenStage) getScreen(), screenType);
        applyScreen(transitionScreen, pushHistory);

        fireEvent(EVENT_SCREEN_TRANSITION_BEGIN, getScreen(), screenType);
      } else {
        // transition disabled -> just apply screen
        if (screenType != null) {
          screen = getScreen(screenType);
        }
        applyScreen(screen, pushHistory);
      }
    }

    @Override
    public void update(Time time) {
      if (transitionScreen != null && transitionScreen.isFinished()) {
        // The screen to show comes from the transition, which was given the target type in start.
        applyScreen(transitionScreen.next, pushHistory);
      }
    }

    @Override
    public boolean isFinished() {
      // With no transition the command ends right after start.
      return transitionScreen == null || transitionScreen.isFinished();
    }

    @Override
    public void reset(Time time) {

    }

  }

  /**
   * Registered last in init; screens inserted before it get these keys first.
   */
  InputProcessor inputProcessor = new InputAdapter() {

    @Override
    public boolean keyDown(int keyCode) {
      boolean res = false;
      switch (keyCode) {

      // back keys
      case 4:
      case 67:
        // Codes 4 and 67 go to the registered stage's onBack, and its result decides whether the
        // key counts as consumed.
        ScreenStage scr = getStage(true);
        if (scr != null) {
          res = scr.onBack();
        }
        break;

      // hide current popup
      case 131:
        scr = getStage(true);
        if (scr != null && scr.getPopup() != null) {
          scr.hidePopup();
        }
        // Code 131 is reported as consumed even when no stage or popup is present.
        res = true;
        break;

      // pause and resume current stage
      case 244:
        // Code 244 pauses and at once resumes the shown stage, and is not reported as consumed.
        getStage(false).pause();
        getStage(false).resume();
        break;
      }
      return res;
    }
  };
}
