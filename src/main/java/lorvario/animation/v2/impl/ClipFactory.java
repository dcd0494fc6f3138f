/*
 * Loads clip sets by short resource name, reading xml or kryo as chosen by Settings. Each set is
 * initialized and cached by that name, so later calls return the same instance. The method is
 * synchronized on the factory, which guards the cache and the lazily created readers.
 */
package lorvario.animation.v2.impl;

import java.util.HashMap;
import java.util.Map;

import lorvario.animation.v2.Clip;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.io.KryoBeanFactory;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.system.GenericSettings;
import lorvario.util.system.SystemHelper;
import lorvario.xstream.impl.XStream;
import lorvario.xstream.impl.XStreamBeanFactory;

/**
 * Builds an animation clip set from an xml or kryo resource and caches it.
 */
@Bean(singleton = true)
public class ClipFactory implements Callable.CRP<Clip.Set, String> {

	// ------------------------------------------------------
	// Constants
	// ------------------------------------------------------

	public static final String CLIPSET_NAME_DELIMITER = ">";

	// ------------------------------------------------------
	// Nested Types
	// ------------------------------------------------------

	public static class Settings extends GenericSettings {
		public String format = SystemHelper.platformPreferredFormat();
		public String resourceBase = "classpath:assets/atlases/";
	} // Settings

	// ------------------------------------------------------
	// Constants
	// ------------------------------------------------------
	public static final String SUFFIX = "clip";

	// ------------------------------------------------------
	// Fields
	// ------------------------------------------------------
	Settings settings = Settings.loadSystemSettings(Settings.class);

	XStreamBeanFactory<Clip.Set, String> xstream;

	KryoBeanFactory<Clip.Set, String> kryo;

	/**
	 * Keyed by the short name passed to call, not by the full path.
	 */
	Map<String, Clip.Set> cache = new HashMap<String, Clip.Set>();

	// ------------------------------------------------------
	// Business API
	// ------------------------------------------------------

	@Override
	public synchronized Clip.Set call(String resource) {

		Clip.Set clipSet = cache.get(resource);
		if (clipSet == null) {
			// Example: resource hero with the default base and format xml gives
			// classpath:assets/atlases/hero.clip.xml.
			String fullResource = settings.resourceBase + resource + "."
					+ SUFFIX + "." + settings.format;
			try {
				if ("xml".equals(settings.format)) {
					clipSet = readXstream(fullResource);
				} else if ("kryo".equals(settings.format)) {
					clipSet = readKryo(fullResource);
				}
			} catch (Exception e) {
				LangHelper.throwRuntime(
						"Failed to load clip from resource: " + fullResource, e);
			}
			// resource and the clip registry are transient, so they are set and filled here, after
			// reading.
			clipSet.resource = resource;
			clipSet.init();
			// Only initialized sets are cached.
			cache.put(resource, clipSet);
		}
		return clipSet;
	}

	/**
	 * Builds and inits a set from clips held in memory; it is not cached, and each clip's set
	 * field is pointed at it.
	 */
	public Clip.Set createClipSet(String id, Clip... clipsArray) {
		Clip.Set set = new Clip.Set();
		set.setId(id);
		set.clipsArray = clipsArray;
		set.init();
		return set;
	}

	// ------------------------------------------------------
	// Helpers
	// ------------------------------------------------------

	private Clip.Set readKryo(String resource) {
		if (kryo == null) {
			kryo = KryoBeanFactory.getInstance();
		}
		return kryo.readObject(Clip.Set.class, resource);
	}

	private Clip.Set readXstream(String resource) {
		if (xstream == null) {
			xstream = new XStreamBeanFactory<Clip.Set, String>();
			XStream xs = xstream.getXstream();
			// Maps the Clip class name joined with these suffixes to the nested classes, so the
			// xml can refer to them.
			xs.registerAlias(Clip.class.getName() + "$-Set", Clip.Set.class);
			xs.registerAlias(Clip.class.getName() + "$-Layer", Clip.Layer.class);
			xs.registerAlias(Clip.class.getName() + "$-Frame", Clip.Frame.class);
		}
		return xstream.createBean(resource);
	}

}
