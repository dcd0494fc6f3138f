/*
 * Loads, caches and exports configuration objects that callers ask for by class. getInfo returns
 * the cached object or calls loadInfo, which either resolves an alias to a property of another
 * info object or reads a resource named after the type. readInfo uses a per-type AbstractDataIO
 * registered from settings if there is one, and otherwise XStream for the xml format or Kryo for
 * the kryo format. init must run before the first load, because it fills the data IO and alias
 * maps from Settings. The xmlExport methods write objects as XML through a configured
 * ObjectSerializer or a reflection-based string view.
 */
package lorvario.common.gdx.api.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import lorvario.common.gdx.api.InfoApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.io.AbstractDataIO;
import lorvario.util.io.IOHelper;
import lorvario.util.io.KryoBeanFactory;
import lorvario.util.io.ObjectSerializer;
import lorvario.util.lang.EntityList;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.ReflectionXmlStringView;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.GenericSettings;
import lorvario.util.system.SystemHelper;
import lorvario.util.time.TimeLog;
import lorvario.xstream.impl.XStreamBeanFactory;

public class InfoApiImpl extends AbstractApi implements InfoApi {

	@Autowired
	public KryoBeanFactory<Object, String> kryoBeanFactory;

	/**
	 * Loaded when the instance is constructed, so init and every reader can rely on it being
	 * present.
	 */
	Settings settings = Settings.loadSystemSettings(Settings.class);

	@Autowired
	public XStreamBeanFactory<Object, String> xstreamBeanFactory;

	/**
	 * Keyed by the requested class, while setInfo keys by the instance's runtime class, so a
	 * stored subclass instance is found only when asked for by that exact class.
	 */
	private Map<Class<?>, Object> cache = new HashMap<Class<?>, Object>();

	/**
	 * Stays null until init sees a non-empty aliases setting; loadInfo skips alias lookup while it
	 * is null.
	 */
	Map<Class<?>, AliasEntry> aliasMap = null;

	String resourceLocationPrefix = "classpath:info/";

	Map<Class<?>, AbstractDataIO> dataIOMap = new HashMap<Class<?>, AbstractDataIO>();

	@Override
	public void init() {
		super.init();
		if (settings.dataIO != null) {

			// Each entry maps a data type class name (key) to the class name of the AbstractDataIO
			// that reads it (value).
			for (Iterator<Map.Entry<Object, Object>> iterator = settings.dataIO.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<Object, Object> entry = iterator.next();

				String key = (String) entry.getKey();
				Class dataType = ReflectHelper.getClass(key);
				String value = (String) entry.getValue();
				try {
					AbstractDataIO io = ReflectHelper.newInstance(ReflectHelper.getClass(value));
					dataIOMap.put(dataType, io);
				} catch (Exception e) {
					if (e.getCause() instanceof ClassNotFoundException) {
						log.warn("Data IO class " + value + " specified for " + key + ", but was not found");
					}
				}
			}
		}

		if (!StringHelper.isEmpty(settings.aliases)) {
			aliasMap = new HashMap<Class<?>, AliasEntry>();
			// Each token has the form AliasType=SourceType:property, e.g. "x.Alias=x.Source:prop"
			// makes getInfo(Alias) return the prop property of getInfo(Source).
			String[] aliasTokens = StringHelper.tokens(settings.aliases);
			for (int i = 0; i < aliasTokens.length; i++) {
				String alias = aliasTokens[i];
				String[] aliasParts = StringHelper.tokens(alias, true, "=");
				Class aliasType = ReflectHelper.getClass(aliasParts[0]);

				AliasEntry aliasEntry = new AliasEntry();
				String[] accessorParts = StringHelper.tokens(aliasParts[1], true, ":");
				aliasEntry.type = ReflectHelper.getClass(accessorParts[0]);
				aliasEntry.accessor = PropertyAccessor.$(aliasEntry.type, accessorParts[1]);
				aliasMap.put(aliasType, aliasEntry);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getInfo(Class<T> type) {
		Object o = cache.get(type);
		if (o == null) {
			o = loadInfo(type);
			cache.put(type, o);
		}

		return (T) o;
	}
	
	@Override
	public <T> void setInfo(T info) {
		cache.put(info.getClass(), info);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public <T> T loadInfo(Class<T> type) {

		if (aliasMap != null) {
			AliasEntry aliasEntry = aliasMap.get(type);
			if (aliasEntry != null) {
				// Going through getInfo caches and shares the source object, and the caller's
				// getInfo then caches the extracted property under the alias type.
				Object info = getInfo(aliasEntry.type);
				return (T) aliasEntry.accessor.getProperty(info);
			}
		}

		return readInfo(type, getResourceLocation(type));
	}


	@Override
	public <T> T loadInfo(Class<T> type, String resource) {
		// The resource is appended to the prefix directly, so the system property override in
		// getResourceLocation does not apply here.
		return readInfo(type, resolveResource(resource));
	}

	@Override
	public <T> EntityList<T> loadEntityList(Class<T> type, String resource) {
		// Loads through loadInfo with EntityList.class, so a data IO registered for EntityList
		// takes precedence over the format readers.
		return loadInfo(EntityList.class, resource);
	}
	

	@SuppressWarnings("unchecked")
	<T> T readInfo(Class<T> type, String location) {
		Object info = null;
		// The format comes from IOHelper.getFormat, given the location and settings.format as the
		// default.
		String format = IOHelper.getFormat(location, settings.format);

		try {
			if (TimeLog.enabled()) {
				TimeLog.begin("InfoApi.loadInfo(" + location + ")");
			}

			if (isDebugEnabled()) {
				debug("Loading data from " + location);
			}

			// Matches only the exact requested class; a registered reader gets the location with
			// ".dataio" appended, and the format is not used.
			AbstractDataIO io = dataIOMap.get(type);
			// NOTE : try to load using strict AbstractDataIO by type
			if (io != null) {

				info = io.read(location + ".dataio");
			} else {
				String fileName;
				// E.g. location "classpath:info/Foo" with format xml becomes
				// "classpath:info/Foo.xml".
				if (location.endsWith(format)) {
					fileName = location;
				} else {
					fileName = location + "." + format;
				}

				if ("xml".equals(format)) {
					info = readXmlInfo(fileName);
				} else if ("kryo".equals(format)) {
					info = readKryoInfo(fileName, type);
				} else {
					throw new IllegalArgumentException("Unexpected format: " + format);
				}
			}

		} catch (Throwable e) {
			// Every failure, including an unknown format, is rethrown as a runtime exception
			// carrying the location; finally still ends the TimeLog section opened above.
			LangHelper.throwRuntime("Failed to load data from " + location, e);
		} finally {
			if (TimeLog.enabled()) {
				TimeLog.end();
			}
		}

		return (T) info;
	}

	/**
	 * @param location
	 *            path to kryo object, e.g. x.kryo
	 * @param requiredType
	 *            object's type
	 */
	@SuppressWarnings("unchecked")
	protected <T> T readKryoInfo(String location, Class<T> requiredType) {
		return (T) kryoBeanFactory.readObject((Class<Object>) requiredType, location);
	}

	private Object readXmlInfo(String location) {
		return xstreamBeanFactory.createBean(location);
	}


	protected String getResourceLocation(Class<?> type) {
		// NOTE : a system property named after the type overrides the default
		// location and is used as is
		String property = System.getProperty(type.getName());
		// E.g. for a.b.Foo with no such property the result is "classpath:info/Foo"; when the
		// property is set, its value replaces the whole location, prefix included.
		return property == null ? resourceLocationPrefix + type.getSimpleName() : property;
	}

	private String resolveResource(String resource) {
		return resourceLocationPrefix + resource;
	}

	/**
	 * Source info class plus the accessor that reads the aliased value from an instance of it.
	 */
	class AliasEntry {
		Class<?> type;
		PropertyAccessor accessor;
	}

	public static class Settings extends GenericSettings {
		public String aliases;
		public Properties dataIO;
		/**
		 * if not specified then ReflectionXmlStringView is used
		 */
		public String xmlObjectSerializerClassName;

		/**
		 * Default format for locations that do not name one, taken from the platform.
		 */
		public String format = SystemHelper.platformPreferredFormat();

	}

	@Override
	public void xmlExport(Object object, OutputStream out) {
		if (settings.xmlObjectSerializerClassName != null) {
			// A new serializer is instantiated by class name on every export.
			ObjectSerializer serializer = ReflectHelper.newInstance(ObjectSerializer.class,
					settings.xmlObjectSerializerClassName);
			try {
				serializer.serializeObject(object, out);
			} catch (IOException e) {
				LangHelper.handleRuntime(e);
			}
		} else {
			String s = ReflectionXmlStringView.toString(object);
			try {
				// Writes UTF-8 bytes without flushing or closing; the caller owns the stream.
				out.write(s.getBytes("UTF-8"));
			} catch (IOException e) {
				LangHelper.handleRuntime(e);
			}
		}
	}

	@Override
	public void xmlExport(Object object, String file) {
		xmlExport(object, IOHelper.getFile(file));
	}

	@Override
	public void xmlExport(Object object, File file) {
		BufferedOutputStream stream = null;
		try {
			// The file overload flushes explicitly and closes in finally even when export fails.
			stream = IOHelper.bufferedOutput(file);
			xmlExport(object, stream);
			stream.flush();
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		} finally {
			IOHelper.safeClose(stream);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T xmlImport(Class<T> type, File file) {
		// Reads the file through the XStream factory by absolute path, bypassing the cache,
		// aliases and data IO readers.
		return (T) readXmlInfo(file.getAbsolutePath());
	}

}
