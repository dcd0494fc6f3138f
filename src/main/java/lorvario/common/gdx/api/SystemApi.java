/*
 * Platform services for the game: open a file, create or look up named typed Holder values with an
 * optional default and auto-flush flag, report application type, debug mode and name, manage and
 * query memory and the pool manager, locate external storage, and encode or decode strings.
 */
package lorvario.common.gdx.api;

import com.badlogic.gdx.Application;

import java.io.File;

import lorvario.util.lang.Holder;
import lorvario.util.lang.pool.PoolManager;

public interface SystemApi extends Api {

	/**
	 * Uses the EVENT_PREFIX inherited from Api, with no underscore before the suffix.
	 */
	public static final String EVENT_SYSTEM_OPEN_FILE = EVENT_PREFIX + "EVENT_SYSTEM_OPEN_FILE";

	public void openFile(String file);

	public <T> Holder<T> getHolder(Class<T> type, String name);

	public Holder<?> getHolder(String name);

	public <T> Holder<T> createHolder(Class<T> type, String name);

	public <T> Holder<T> createHolder(Class<T> type, String name, T defaultValue);

	/**
	 * Same as {@link #createHolder(Class, String, Object)} with explicit auto flush flag
	 */
	public <T> Holder<T> createHolder(Class<T> type, String name, T defaultValue, boolean autoFlush);

	public Application.ApplicationType getApplicationType();

	public void cleanupMemory();

	public void freeMemory();

	public boolean isLowMemoryGc();

	public PoolManager getPoolManager();

	public boolean isLowMemory();

	public File getExternalStorageFile(String fileName);

	public File getExternalStorageDirectory();

	public boolean isDebug();

	public String getApplicationName();
	
	public String encode(String data);
	
	public String decode(String data);
}
