/*
 * Provides system services: a registry of named Holder objects, platform queries that branch on
 * the Application type, string encoding for stored data, and memory checks. createHolder registers
 * each name once, and getHolder fetches it later. With isEncode, only Integer holders get a codec.
 * Android classes are reached by name through reflection. Memory checks compare heap headroom with
 * a threshold and can clear pools and request garbage collection before checking again.
 */
package lorvario.common.gdx.api.impl;

import com.badlogic.gdx.Application;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lorvario.common.gdx.api.SystemApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.SystemHelper;

@Bean
public class SystemApiImpl extends AbstractApi implements SystemApi {

	@Autowired(required = false)
	public com.badlogic.gdx.Application application;

	/**
	 * Names are unique; createHolder asserts that a name is not registered twice.
	 */
	Map<String, Holder<?>> holders = new HashMap<String, Holder<?>>();

	/**
	 * 3 << 20 = 3 × 1,048,576 = 3,145,728 bytes.
	 */
	long lowMemoryThreshold = 3 << 20;

	@Override
	public Holder<?> getHolder(String name) {
		// The assert works only with assertions enabled. Without them, an unknown name reaches the
		// explicit NullPointerException below.
		assert holders.containsKey(name);
		Holder<?> holder = holders.get(name);
		if (holder == null)
			throw new NullPointerException("Holder not found: " + name);
		return holder;
	}

	@Override
	public <T> Holder<T> createHolder(Class<T> type, String name) {
		return createHolder(type, name, null);
	}

	@Override
	public <T> Holder<T> createHolder(Class<T> type, String name, T defaultValue) {
		return createHolder(type, name, defaultValue, false);
	}

	@Override
	public <T> Holder<T> createHolder(Class<T> type, String name, T defaultValue, boolean isEncode) {
		assert !holders.containsKey(name);
		Holder.Impl<T> holder = new Holder.Impl<T>();
		if (isEncode) {
			// Integer uses the same CODEC_INT for encoding and decoding. Any other type throws
			// before the holder is registered.
			if (Integer.class.equals(type)) {
				holder.setDecoder((Callable.CRP) Holder.Impl.CODEC_INT);
				holder.setEncoder((Callable.CRP) Holder.Impl.CODEC_INT);
			} else
				LangHelper.throwRuntime("No codec for " + type);
		}
		holder.setValue(defaultValue);
		holders.put(name, holder);
		return holder;
	}

	@Override
	public Application.ApplicationType getApplicationType() {
		// Needs application to be set, since it is dereferenced here; getExternalStorageDirectory
		// and openFile depend on this call.
		return application.getType();
	}

	@Override
	public File getExternalStorageDirectory() {
		File result;
		switch (getApplicationType()) {
		case Android:
			// Calls the static Environment.getExternalStorageDirectory on Android; other platforms
			// use the user directory.
			Class envClass = ReflectHelper.getClass("android.os.Environment");
			result = (File) ReflectHelper.invokeMethod(envClass, "getExternalStorageDirectory");
			break;
		default:
			result = IOHelper.getUserDir();
		}
		return result;
	}

	@Override
	public String getApplicationName() {
		return game.getSettings().appName;
	}

	@Override
	public File getExternalStorageFile(String path) {
		return new File(getExternalStorageDirectory(), path);
	}

	@Override
	public <T> Holder<T> getHolder(Class<T> type, String name) {
		assert holders.containsKey(name);
		// Unlike the name-only getHolder, an unknown name yields null here when assertions are
		// off.
		return (Holder<T>) holders.get(name);
	}

	@Override
	public void freeMemory() {
		getPoolManager().clear();
		System.gc();
	}

	@Override
	public String encode(String string) {
		return StringHelper.obfuscate(string);
	}

	@Override
	public String decode(String string) {
		return StringHelper.deobfuscate(string);
	}

	@Override
	public boolean isDebug() {
		// Returns false when no game is set.
		return game == null ? false : game.getSettings().debug;
	}

	@Override
	public void openFile(String path) {
		// The event fires before opening, on every platform.
		fireEvent(EVENT_SYSTEM_OPEN_FILE, path);
		switch (getApplicationType()) {
		case Android:
			Class clazz = ReflectHelper.getClass("lorvario.common.android.AndroidHelper");
			Class type = ReflectHelper.getClass("android.app.Activity");
			// Calls the static openFile(Activity, String) helper with a null target, passing
			// application as the Activity.
			ReflectHelper.invokeQuiet(ReflectHelper.findMethod(clazz, "openFile", new Class[] { type, String.class }),
					null, application, path);
			break;
		default:
			SystemHelper.getInstance().openFile(path);
		}
	}

	@Override
	public boolean isLowMemory() {
		Runtime r = Runtime.getRuntime();
		// Headroom counts free heap plus room the heap may still grow: with free 2 MiB, max 64 MiB
		// and total 32 MiB, 2 + 64 − 32 = 34 MiB, which is not low.
		return (r.freeMemory() + r.maxMemory() - r.totalMemory()) < lowMemoryThreshold;
	}

	@Override
	public void cleanupMemory() {
		getPoolManager().clear();
		System.gc();
	}

	@Override
	public boolean isLowMemoryGc() {
		// Returns true only if memory is still low after the cleanup.
		boolean r = isLowMemory();
		if (r) {
			cleanupMemory();
			r = isLowMemory();
		}
		return r;
	}

}
