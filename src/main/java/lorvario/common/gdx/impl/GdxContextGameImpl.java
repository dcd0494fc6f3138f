/*
 * Runs a libGDX game whose screens, input and services come from a dependency context. create()
 * sets global render state, then either builds everything inline or shows a splash screen while
 * initGame() builds the context on a separate thread. initGame() notifies listeners at each stage,
 * registers itself and its settings as beans, eagerly loads configured service beans, optionally
 * starts a debug HTTP server and picks the initial screen. render() advances a shared clock with a
 * clamped delta, draws the current screen and paces frames by waiting; forceUpdate() from another
 * thread can cut that wait short. dispose() tears down listeners, debug server and context in a
 * fixed order.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.IOException;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameListener;
import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.GdxGameSettings;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.InputManager;
import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.context.IContext;
import lorvario.context.impl.ContextFactory;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.net.http.HttpServer;
import lorvario.util.net.http.impl.HttpServerImpl;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.SystemHelper;
import lorvario.util.time.Task;
import lorvario.util.time.TaskManager;
import lorvario.util.time.Time;
import lorvario.util.time.TimeLog;
import lorvario.util.time.impl.TaskManagerImpl;
import lorvario.util.time.impl.TimeImpl;

public final class GdxContextGameImpl extends Game implements GdxContextGame {

    /**
     * Field initializers run before this body, so the settings, string helper and task manager
     * used here are already set even though they are declared below.
     */
    public GdxContextGameImpl() {
        if (log.isDebugEnabled()) {
            log.debug("Memory: free=" + stringHelper.getLengthFormatted(SystemHelper.getFreeMemory()) +
                    ", total=" + stringHelper.getLengthFormatted(SystemHelper.getTotalMemory()) +
                    ", max=" + stringHelper.getLengthFormatted(SystemHelper.getMaxMemory()));
        }
        // Time logging starts from the system settings' debug flag; initGame later replaces it
        // with the persisted debug preference.
        TimeLog.getInstance().setEnabled(settings.debug);
        if (TimeLog.enabled()) {
            createEvent = TimeLog.begin("create");
        }

        // Task errors are turned into runtime failures through LangHelper.handleRuntime; the
        // assertions expect them to be reported on the render thread and only for tasks that
        // actually failed.
        taskManager.errorListeners().add(new Callable.CP<Task>() {
            @Override
            public void call(Task task) {
                handleTaskError(task);
            }

            public void handleTaskError(Task task) {
                assert GdxHelper.isGdxThread();
                assert task.getError() != null;
                LangHelper.handleRuntime(task.getError());
            }
        });
    }

    protected transient Log log = LogFactory.getLog(getClass());
    protected Application application;
    protected IContext context;
    GdxGameSettings settings = GdxGameSettings.loadSystemSettings();
    HttpServerImpl debugServer;
    GdxDebugSettings gdxDebugSettings;
    /**
     * error thrown during initialization, if any
     */
    protected Throwable initError;
    protected InputManager inputManager;
    protected long lastRenderTime;
    protected long nextFrameTime;
    protected Throwable renderFailure;
    protected ScreenManager screenManager;
    protected transient StringHelper stringHelper = StringHelper.getInstance();
    protected Registry<GdxContextGameListener> listeners = new RegistryImpl<GdxContextGameListener>();
    /**
     * initializing is true only while initGame runs, including on the init thread; initialized
     * turns true once the screen and input managers are fetched, before the initial screen is
     * chosen.
     */
    protected boolean initializing = false;
    protected boolean initialized = false;
    private TimeLog.Event createEvent;
    private Time time = new TimeImpl();
    protected TaskManager taskManager = new TaskManagerImpl(time);
    /**
     * Frame pacing handshake with forceUpdate(): waiting is true while render() sleeps in wait(),
     * and skipWait asks the next eligible sleep to be skipped once.
     */
    boolean skipWait;
    boolean waiting;

    @Override
    public IContext getContext() {
        return context;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public Throwable getInitError() {
        return initError;
    }

    @Override
    public ScreenManager getScreenManager() {
        return screenManager;
    }

    @Override
    public InputManager getInputManager() {
        return inputManager;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public void init(Application application) {
        this.application = application;
        // The bean is registered here only if the context already exists; initGame registers the
        // application too, so it is present whichever of the two runs first.
        if (context != null) {
            context.registerBean("gdxApplication", Application.class, application);
        }
    }

    public Throwable getRenderFailure() {
        return renderFailure;
    }

    @Override
    public final void create() {
        if (log.isInfoEnabled()) {
            log.info("create");
        }
        System.setProperty("gdx.app.type", Gdx.app.getType().toString());

        GdxHelper.game = this;
        GdxHelper.gdxThread = Thread.currentThread();
        GdxHelper.spriteBatch = new SpriteBatch();

        // Scale from the configured design size to the real surface, e.g. a 1280x720 window with
        // settings 640x360 gives 2.0 on both axes.
        GdxHelper.screenScale.set(Gdx.graphics.getWidth() / (float) settings.width,
                Gdx.graphics.getHeight() / (float) settings.height);

        // With a splash screen, initGame runs on a new thread while the render thread keeps
        // drawing the splash; otherwise it runs synchronously on the render thread.
        if (settings.splashScreenClass != null && !settings.skipSplash) {
            // splash screen is loaded directly, the rest is initialized in a separate thread
            Screen screen = ReflectHelper.newInstance(settings.splashScreenClass);
            if (screen instanceof ScreenStage) {
                ((ScreenStage) screen).game = this;
            }
            setScreen(screen);

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    initGame();
                }
            };
            Thread thread = new Thread(runnable);
            thread.setName(settings.initThreadName);
            thread.setPriority(settings.initThreadPriority);
            thread.start();
        } else {
            initGame();
        }
    }

    protected void initGame() {
        TimeLog.Event event = null, currentEvent = null;

        if (TimeLog.enabled()) {
            // Closes the create event opened in the constructor, then opens one spanning the whole
            // init.
            TimeLog.end(createEvent);
            currentEvent = TimeLog.begin("GdxContextGame.init");
        }

        if (log.isInfoEnabled()) {
            log.info("init");
        }
        // Listeners see the stages in order: init begin, context created (beans registered but
        // context not initialized), context initialized, and init end from the finally block,
        // which also runs after a failure.
        initializing = true;
        try {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).gdxGameInitBegin(this);
                }
            }
            if (TimeLog.enabled()) {
                TimeLog.begin("GdxContextGame.init.loadContext");
            }

            if (settings.contextClass != null) {
                context = ReflectHelper.newInstance(settings.contextClass);
            } else {
                context = new ContextFactory().createContext(settings.context, false);
            }

            context.registerBean("gdxContextGame", GdxContextGame.class, this);
            context.registerBean("gdxGameSettings", GdxGameSettings.class, settings);

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).gdxGameContextCreated(this);
                }
            }
            if (getApplication() != null) {
                context.registerBean("gdxApplication", Application.class, getApplication());
            }
            if (TimeLog.enabled()) {
                TimeLog.end();
            }

            if (TimeLog.enabled()) {
                TimeLog.begin("GdxContextGame.init.initContext");
            }

            context.init();
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).gdxGameContextInitialized(this);
                }
            }

            if (TimeLog.enabled()) {
                TimeLog.end();
            }

            if (TimeLog.enabled()) {
                TimeLog.begin("GdxContextGame.init.serviceBeans");
            }

            // init service beans
            if (!StringHelper.isEmpty(settings.serviceBeans)) {
                for (String beanId : StringHelper.tokens(settings.serviceBeans)) {
                    context.getBean(beanId);
                }
            }

            if (TimeLog.enabled()) {
                TimeLog.end();
            }

            // Debug settings come from stored preferences and are created if absent; render() also
            // reads their timeScale and unlimitedFps.
            gdxDebugSettings = context.getBean(PreferencesApi.class).getOrCreateEntity(GdxDebugSettings.class);
            TimeLog.getInstance().setEnabled(gdxDebugSettings.timeLogEnabled);

            if (gdxDebugSettings.startDebugServer) {
                debugServer = context.getBean(HttpServerImpl.class);
                debugServer.port = gdxDebugSettings.debugServerPort;
                debugServer.addHandler(TimeLog.getInstance(), "/timelog");

                // A debug server that fails to start is only logged, so the game still starts
                // without it.
                try {
                    debugServer.start();
                } catch (Exception e) {
                    log.warn("Failed to start debug server", e);
                }
            }

            screenManager = context.getBean(ScreenManager.class);

            if (settings.transitionScreenClass != null) {
                screenManager.setTransitionScreenType(settings.transitionScreenClass);
            }
            inputManager = context.getBean(InputManager.class);
            // Set before the initial screen is resolved because getBean(String) asserts it in the
            // viewId case.
            initialized = true;
            if (TimeLog.enabled()) {
                event = TimeLog.begin("GdxContextGame.init.view");
            }
            Screen screen;
            Actor view;
            // The first configured option wins: screenClass, then screenId, then viewId. With none
            // set, no screen is chosen here and a splash, if shown, stays.
            if (settings.screenClass != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Loading initial screen of type '" + settings.screenClass + "'");
                }
                screen = context.getBean(settings.screenClass);
                screenManager.setScreen(screen);
            } else if (settings.screenId != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Loading initial screen with id '" + settings.screenId + "'");
                }
                screen = (Screen) context.getBean(settings.screenId);
                screenManager.setScreen(screen);
            } else if (settings.viewId != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Loading initial view '" + settings.viewId + "'");
                }
                view = (Actor) getBean(settings.viewId);
                final Actor initialView = view;
                // Actor setup is posted to the render thread because initGame may be running on
                // the init thread; the view takes the stage size in any dimension left at zero and
                // is then centered.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ScreenStage stage = new ScreenStage();
                        stage.addActor(initialView);
                        setScreen(stage);
                        if (initialView.width == 0) {
                            initialView.width = stage.width();
                        }
                        if (initialView.height == 0) {
                            initialView.height = stage.height();
                        }
                        GdxHelper.center(initialView);
                    }
                });
            }
            if (TimeLog.enabled()) {
                TimeLog.end(event);
                TimeLog.end(currentEvent);
            }

        } catch (Throwable e) {
            initError = e;
            for (GdxContextGameListener listener : listeners) {
                listener.gdxGameRenderFailed(this, e);
            }
            log.error("Init failed", e);
            LangHelper.handleRuntime(e);
        } finally {
            initializing = false;
            if (!listeners.isEmpty()) {
                for (GdxContextGameListener listener : listeners) {
                    listener.gdxGameInitEnd(this);
                }
            }
        }
    }

    @Override
    public <T> T getBean(String id) {
        // Only the id lookup asserts initialization; the type lookup below goes straight to the
        // context, which is null before initGame and after dispose.
        assert initialized;
        return context.getBean(id);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    @Override
    public void dispose() {
        if (log.isInfoEnabled()) {
            log.info("dispose");
        }
        // Order: listeners' destroy-begin, debug server stop, context destroy, base dispose, then
        // destroy-end. A failing step is logged and the next step still runs, though an exception
        // stops the rest of that listener loop.
        assert initialized;

        // before context destroy
        if (!listeners.isEmpty()) {
            try {
                for (GdxContextGameListener listener : listeners) {
                    listener.gdxGameDestroyBegin(this);
                }
            } catch (Exception e) {
                log.error(e, e);
            }
        }

        if (debugServer != null && debugServer.isStarted()) {
            try {
                debugServer.stop();
            } catch (IOException e) {
                log.warn("Failed to stop server", e);
            }
        }

        if (context != null) {
            try {
                context.destroy();
            } catch (Exception e) {
                log.error("context.destroy() failed", e);
            }
        }
        // Cleared even when destroy failed, so a second dispose skips the destroy step.
        context = null;

        // after all destroy
        super.dispose();
        if (listeners != null) {
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).gdxGameDestroyEnd(this);
                }
            } catch (Exception e) {
                log.error(e, e);
            }
        }
    }

    @Override
    public void render() {
        try {
            // An init failure from the other thread surfaces here and takes the same fatal path as
            // a render error.
            if (initError != null) {
                throw initError;
            }
            float delta = Gdx.graphics.getDeltaTime();

            // delta correction
            float maxDelta = settings.maxDeltaTime;
            if (gdxDebugSettings != null) {
                delta *= gdxDebugSettings.timeScale;
                maxDelta *= gdxDebugSettings.timeScale;
            }
            if (delta > maxDelta) {
                delta = maxDelta;
            }

            // The clock advances before the screen renders, so anything reading time() while
            // drawing already sees this frame's step.
            time.update(delta);

            Screen screen = getScreen();
            if (screen != null) {
                screen.render(delta);
            }
            // Pacing runs only with a positive frameDelay and when the debug unlimitedFps flag is
            // not on; nextFrameTime is the next frame's deadline in milliseconds.
            if (settings.frameDelay > 0 && (gdxDebugSettings == null || !gdxDebugSettings.unlimitedFps)) {
                long timeToWait = nextFrameTime - System.currentTimeMillis();
                if (timeToWait >= 0) {
                    // Waits shorter than minSleepTime are not slept, but the deadline still
                    // advances by one frame.
                    if (timeToWait >= settings.minSleepTime) {
                        if (skipWait) {
                            skipWait = false; // not wait single time
                        } else {
                            // wait releases the monitor, so forceUpdate() can enter, see waiting
                            // and notify to end the sleep early.
                            synchronized (this) {
                                waiting = true;
                                wait(timeToWait);
                                waiting = false;
                            }
                        }
                    }
                    nextFrameTime += settings.frameDelay;
                } else {
                    // When late, the deadline restarts one frame after the time just read:
                    // nextFrameTime 1000, now 1005 and frameDelay 16 give timeToWait -5 and a new
                    // deadline of 1021. The initial zero deadline takes this branch on the first
                    // frame.
                    nextFrameTime += settings.frameDelay - timeToWait;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a rethrown init error, is fatal: listeners are told, the
            // cause is stored, the application is asked to exit and a runtime exception
            // propagates.
            log.fatal("render() failed", e);
            for (GdxContextGameListener listener : listeners) {
                listener.gdxGameRenderFailed(this, e);
            }
            renderFailure = e;
            application.exit();
            LangHelper.throwRuntime("render() failed", e);
        }
    }

    @Override
    public Game getGame() {
        return this;
    }

    /**
     * Adds game listener that will be notified of some game events
     */
    @Override
    public void addListener(GdxContextGameListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(GdxContextGameListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void pause() {
        if (log.isInfoEnabled()) {
            log.info("pause");
        }
        super.pause();
        if (!listeners.isEmpty()) {
            for (GdxContextGameListener listener : listeners) {
                listener.gdxGamePaused(this);
            }
        }
    }

    @Override
    public void resume() {
        if (log.isInfoEnabled()) {
            log.info("resume");
        }

        // The current thread is recorded again so isGdxThread() checks refer to the thread
        // delivering resume.
        GdxHelper.gdxThread = Thread.currentThread();
        super.resume();
        if (!listeners.isEmpty()) {
            for (GdxContextGameListener listener : listeners) {
                listener.gdxGameResumed(this);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setScreen(Screen screen) {

        // Entering a transition from a stage flags the outgoing stage to ignore the hide that the
        // base class switch triggers.
        if (getScreen() instanceof ScreenStage && screen instanceof TransitionScreen) {
            ((ScreenStage) getScreen()).ignoreNextHide = true;
        }

        if (log.isDebugEnabled()) {
            log.debug("Set screen: " + screen);
        }
        super.setScreen(screen);
    }

    @Override
    public TaskManager taskManager() {
        return taskManager;
    }

    @Override
    public void forceUpdate() {
        // Meant for other threads: it wakes render() if it is sleeping, otherwise it makes
        // render() skip its next sleep once.
        assert !GdxHelper.isGdxThread();
        synchronized (this) {
            if (waiting) {
                notify();
            } else {
                skipWait = true;
            }
        }
    }

    @Override
    public Time time() {
        return time;
    }

    @Override
    public long getFrameDelay() {
        return settings.frameDelay;
    }

    @Override
    public void setFrameDelay(long frameDelay) {
        // Writes into the shared settings object, so the next paced frame uses the new delay.
        settings.frameDelay = frameDelay;
    }

    @Override
    public GdxGameSettings getSettings() {
        return settings;
    }

    @Override
    public HttpServer getDebugServer() {
        return debugServer;
    }
}
