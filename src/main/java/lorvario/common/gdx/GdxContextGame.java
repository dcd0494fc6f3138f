/*
 * Contract for the central game object. It exposes the libGDX Application and Game, settings,
 * screen and input managers, bean lookup by type or name, a context, a task manager, a time
 * source, the frame delay, a debug server and listener registration. The string constants hold
 * three bean names and the property key for the platform type.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;

import lorvario.context.IContext;
import lorvario.util.net.http.HttpServer;
import lorvario.util.time.TaskManager;
import lorvario.util.time.Time;

public interface GdxContextGame {

	/**
	 * Libgdx application property which specifies current platform
	 */
	static public final String PARAM_APP_TYPE = "gdx.app.type";
	
	static final String APPLICATION_BEAN_ID = "gdxApplication";
	
	static final String GDX_GAME_SETTINGS_BEAN_ID = "gdxGameSettings";

	static final String GAME_BEAN_ID = "gdxContextGame";

	<T> T getBean(Class<T> beanType);

	<T> T getBean(String beanName);


	Application getApplication();

	GdxGameSettings getSettings();
	
	ScreenManager getScreenManager();

	InputManager getInputManager();

	/**
	 * Call during class instantiation
	 * 
	 * @param application
	 */
	void init(Application application);
	
	boolean isInitialized();

	Game getGame();

	IContext getContext();

	long getFrameDelay();

	void setFrameDelay(long frameDelay);

	/**
	 * Local development debug server
	 */
	HttpServer getDebugServer();

	void addListener(GdxContextGameListener listener);

	void removeListener(GdxContextGameListener listener);

	TaskManager taskManager();

	/**
	 * Current date-time
	 */
	Time time();

	/**
	 * Force update screen ASAP
	 */
	void forceUpdate();
	
}
