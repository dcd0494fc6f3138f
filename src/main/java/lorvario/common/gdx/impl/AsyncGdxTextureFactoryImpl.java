/*
 * Loads and caches textures, texture atlases, nine-patches and skins, and creates GL textures on
 * the GDX thread even when called from another thread. Every loaded object goes into one
 * synchronized map keyed by simple class name plus resource name, so atlas pages and plain
 * textures share cache entries. Off the GDX thread, createTexture takes an ASyncTexture from a
 * pool filled on the GDX thread and prepares its data on the calling thread. It then hands the
 * texture to runOnGdxThread, which queues a per-thread InvocationTask and blocks until that task
 * has run. init must be called after game is set, because it may queue work on game's task
 * manager.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.ASyncTexture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatchEx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.PatchedSkin;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.TextureResolver;
import lorvario.util.lang.Filter;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.pool.Poolable;
import lorvario.util.lang.registry.Registry;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.SystemHelper;
import lorvario.util.time.TimeLog;

public class AsyncGdxTextureFactoryImpl
// must create textures on GDX thread
implements GdxFactory, Initializing {

	private static final String DEFAULT_SKIN = "default";

	public static final String JSON_SUFFIX = ".json";

	public static final String PNG_SUFFIX = ".png";

	/**
	 * Pool target size: precreateTextures skips the refill while more than 10 / 2 = 5 remain,
	 * otherwise it fills back up to 10.
	 */
	private static final int PRECREATED_TEXTURES_SIZE = 10;

	private List<FileHandle> assets;

	BitmapFont defaultFont;

	public GdxContextGame game;

	private TextureResolver resolver;

	public Settings settings = Settings.loadSystemSettings(Settings.class);

	/**
	 * Idle ASyncTexture instances built on the GDX thread and taken by createTexture from other
	 * threads; adding and removing happen under this object's lock.
	 */
	private final ArrayList<ASyncTexture> precreated = new ArrayList<ASyncTexture>();

	/**
	 * Within this class it is called from initOnGdxThread and InvocationTask.run, so new textures
	 * are constructed on the GDX thread. With 3 left it adds 7; with 6 left it returns at once.
	 */
	private void precreateTextures() {
		// enough textures precreated already
		if (precreated.size() > PRECREATED_TEXTURES_SIZE / 2) {
			return;
		}
		synchronized (this) {
			for (int i = precreated.size(); i < PRECREATED_TEXTURES_SIZE; i++) {
				precreated.add(new ASyncTexture());
			}
		}
	}

	/**
	 * Keys look like 'TextureAtlas.ui.atlas' or 'ASyncTexture.hero'; the map is synchronized
	 * because loaders run on several threads.
	 */
	protected Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());

	
	@Override
	public void destroy() {
	}

	/**
	 * Each calling thread reuses its own InvocationTask, so concurrent callers of runOnGdxThread
	 * never wait on or overwrite each other's task.
	 */
	final ThreadLocal<InvocationTask> invocationThreadLocal = new ThreadLocal<InvocationTask>() {
		@Override
		protected InvocationTask initialValue() {
			return newInvocationTask();
		};

		protected InvocationTask newInvocationTask() {
			return new InvocationTask();
		};
	};

	@Override
	public void init() {
		if (settings.resolverClass != null) {
			resolver = ReflectHelper.newInstance(settings.resolverClass);
		}
		// The font and texture pool must be built on the GDX thread; off that thread the work is
		// queued and init returns before it has run.
		if (GdxHelper.isGdxThread()) {
			initOnGdxThread();
		} else {
			game.taskManager().add(new Runnable() {
				@Override
				public void run() {
					initOnGdxThread();
				}
			});
		}
	}

	private void initOnGdxThread() {
		assert GdxHelper.isGdxThread();

		// dispose is overridden to do nothing, so dispose calls on the default font leave it
		// usable.
		defaultFont = new BitmapFont() {
			@Override
			public void dispose() {
			}
		};
		precreateTextures();
	}

	@Override
	public Registry<GdxFactory.Listener> listeners() {
		LangHelper.throwNotImplemented();
		return null;
	}

	/**
	 * Always full name with extension.
	 */
	@Override
	public TextureAtlas getTextureAtlas(final String name) {
		TextureAtlas atlas = getCached(TextureAtlas.class, name);
		if (atlas == null) {
			if (TimeLog.enabled()) {
				TimeLog.begin("getTextureAtlas: " + name);
			}
			try {
				FileHandle file = GdxFactoryImpl.getFileHandle(name,
						settings.atlasFilePrefix, settings.atlasFileSuffix,
						resolver);
				TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(
						file, file.parent(), false);
				// Each page texture goes through getTexture, so pages share the ASyncTexture
				// cache; a resolver, when set, may substitute the page's pixel format.
				for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
					page.texture = getTexture(page.textureFile,
							resolver == null ? page.format : resolver
									.resolveFormat(page.format));
				}
				atlas = new TextureAtlas(data) {
					public String toString() {
						return "TextureAtlas(" + name + ")";
					};
				};
				putCached(TextureAtlas.class, name, atlas);
			} finally {
				if (TimeLog.enabled()) {
					TimeLog.end();
				}
			}
		}
		return atlas;
	}

	/**
	 * Requires the atlas to be cached under this name. Its page textures are removed from the
	 * shared cache by identity over the map's values, and the asserts check that no other cached
	 * atlas still holds any of them before disposal.
	 */
	public void disposeTextureAtlas(String name) {
		TextureAtlas atlas = removeCached(TextureAtlas.class, name);

		// remove all textures from cache, they must not be shared

		Set<Texture> textures = atlas.getTextures();
		Collection<Object> cached = cache.values();
		for (Texture texture : textures) {
			boolean removed = cached.remove(texture);
			assert removed;
			assert !cached.contains(texture);
			assert !cache.containsValue(texture);
			assert isTextureUnshared(atlas, texture);
		}
		atlas.dispose();
		atlas.getRegions().clear();
	}

	/**
	 * Returns false if any other cached TextureAtlas holds the same Texture instance; it is called
	 * only inside an assert.
	 */
	private boolean isTextureUnshared(TextureAtlas atlas, Texture texture) {
		for (Object obj : cache.values()) {
			if (obj == atlas || !(obj instanceof TextureAtlas)) {
				continue;
			}
			TextureAtlas otherAtlas = (TextureAtlas) obj;
			for (Texture othersTexture : otherAtlas.getTextures()) {
				if (othersTexture == texture) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Blocks the caller until task has run on the GDX thread. The InvocationTask's monitor is held
	 * while queueing and is released only by wait, so the notify in InvocationTask.run cannot fire
	 * before the caller is waiting. An exception from task is rethrown here; waking with neither
	 * done nor error set ends in a RuntimeException.
	 */
	protected void runOnGdxThread(Runnable task, String taskName)
			throws Exception {
		if (TimeLog.enabled()) {
			TimeLog.begin("GdxThreadProxy: task " + taskName);
		}
		InvocationTask invocation = invocationThreadLocal.get();
		try {
			synchronized (invocation) {
				invocation.task = task;
				GdxHelper.game.taskManager().add(invocation);
				GdxHelper.game.forceUpdate();
				invocation.wait(0);
				if (TimeLog.enabled()) {
					TimeLog.end();
				}
				if (invocation.error != null) {
					throw invocation.error;
				} else if (!invocation.done) {
					throw new RuntimeException("Timeout invoking task "
							+ taskName);
				}
			}
		} finally {
			// Clears task, error and done so this thread's instance can be queued again.
			invocation.reset();
		}
	}

	public Texture getTexture(FileHandle fileHandle, Pixmap.Format format) {
		// The cache key uses the file name without its directory, e.g. 'ASyncTexture.hero.png' for
		// img/hero.png.
		String name = fileHandle.name();
		if (TimeLog.enabled()) {
			TimeLog.begin("getTexture" + name);
		}
		try {
			ASyncTexture texture = getCached(ASyncTexture.class, name);
			if (texture == null) {
				texture = createTexture(name, fileHandle, format);
				putCached(ASyncTexture.class, name, texture);
			}
			return texture;
		} finally {
			if (TimeLog.enabled()) {
				TimeLog.end();
			}
		}
	}

	public Texture getTexture(FileHandle fileHandle) {
		return getTexture(fileHandle, null);
	}

	private ASyncTexture createTexture(final String name, FileHandle fileHandle,
			Pixmap.Format format) {
		ASyncTexture texture;
		// if GDX thread - must bind texture which takes considerable amount of
		// time
		if (GdxHelper.isGdxThread()) {
			texture = new ASyncTexture(fileHandle, format);
			texture.prepare();
			texture.bind();
		} else {
			// preload textures, other thread can do this concurrently
			// texture data load is VERY time consuming
			synchronized (this) {
				// Pool access shares the lock with precreateTextures; an empty pool falls back to
				// constructing a texture on the GDX thread.
				texture = precreated.isEmpty() ? null : precreated.remove(0);
			}
			if (texture == null) {
				// pool is empty, construct one on the GDX thread
				final ASyncTexture[] created = new ASyncTexture[1];
				try {
					runOnGdxThread(new Runnable() {
						@Override
						public void run() {
							created[0] = new ASyncTexture();
						}
					}, "createTexture" + name);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				texture = created[0];
			}
			texture.setFile(fileHandle);
			texture.setFormat(format);

			// prepare texture declaration, mostly IOException can rise here
			texture.prepare();

			// now we have full texture declaration, just need to put it to GL
			// thread
			// we can get exceptions here (while bindTexture)
			try {
				// The ASyncTexture itself is the task run on the GDX thread; exceptions from this
				// step are printed and the texture is still returned.
				runOnGdxThread(texture, "preloadTexture" + name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return texture;
	}

	protected <T> void putCached(Class<T> clazz, String name, T obj) {
		// Texture and Skin keys are refused, so entries are stored under the concrete ASyncTexture
		// and PatchedSkin names.
		assert clazz != Texture.class;
		assert clazz != Skin.class;
		String key = clazz.getSimpleName() + "." + name;
		cache.put(key, obj);
	}

	protected <T> T getCached(Class<T> clazz, String name) {
		assert clazz != Texture.class;
		assert clazz != Skin.class;
		String key = clazz.getSimpleName() + "." + name;
		return (T) cache.get(key);
	}

	protected <T> T removeCached(Class<T> clazz, String name) {
		String key = clazz.getSimpleName() + "." + name;
		return (T) cache.remove(key);
	}

	@Override
	public TextureRegion getTextureRegion(String atlas, String region) {
		return getTextureAtlas(atlas).findRegion(region);
	}

	@Override
	public Texture getTexture(String name) {
		return loadTexture(name);
	}

	/**
	 * Appends '.png' only when it is missing, but caches under the name as given: 'hero' loads
	 * hero.png under key 'ASyncTexture.hero'.
	 */
	protected Texture loadTexture(final String name) {
		ASyncTexture texture = getCached(ASyncTexture.class, name);
		if (texture == null) {
			String fileName = name;
			if (!fileName.endsWith(PNG_SUFFIX)) {
				fileName += PNG_SUFFIX;
			}
			texture = createTexture(name, GdxFactoryImpl.getFileHandle(
					fileName, settings.textureFilePrefix, null, resolver),
					null);
			putCached(ASyncTexture.class, name, texture);
		}
		return texture;
	}

	@Override
	public TextureRegion getTextureRegion(String name) {
		// get from TextureAtlas
		int pos = name.indexOf(">");
		TextureRegion region;
		// 'ui.atlas>button.png' gives atlas 'ui.atlas' and region 'button' after stripping the
		// suffix with a printed hint; any other name wraps the whole texture in a new, uncached
		// TextureRegion.
		if (pos != -1) {
			String atlas = name.substring(0, pos);
			String rname = name.substring(pos + ">".length());
			if (rname.endsWith(".png")) {
				System.out.println("Avoid refencing texture region '" + rname
						+ "' within atlas '" + atlas
						+ "' using file extension, use name only instead");
				rname = rname.substring(0, rname.length()
						- ".png".length());
			}
			region = getTextureRegion(atlas, rname);
		} else {
			Texture texture = loadTexture(name);
			region = new TextureRegion(texture);
		}
		return region;
	}

	@Override
	public NinePatchEx getNinePatch(final String name) {
		// The full name, braces included, is both the cache key and the name passed to
		// getTextureRegion.
		NinePatchEx ninePatch = getCached(NinePatchEx.class, name);
		if (ninePatch == null) {
			TextureRegion region = getTextureRegion(name);

			NinePatchEx patch = null;
			// may define center part relative to texture region
			int patchBracket1 = name.indexOf('{');
			int patchBracket2 = name.indexOf('}');

			// Only a '}' after the first '{' counts; '{2 3 4 5}' gives four tokens whose ints feed
			// the four-number NinePatchEx constructor. No braces or empty braces fall back to
			// NinePatchEx(region).
			if (patchBracket1 != -1 && patchBracket2 > patchBracket1) {
				patchBracket1++;
				String[] patchTokens = StringHelper.tokens(name.substring(
						patchBracket1, patchBracket2));
				if (patchTokens.length > 0) {
					int[] nums = StringHelper.parseInts(patchTokens, 4);
					patch = new NinePatchEx(region, nums[0], nums[1], nums[2],
							nums[3]);
				}
			}
			ninePatch = patch != null ? patch : new NinePatchEx(region);

			putCached(NinePatchEx.class, name, ninePatch);
		}
		return ninePatch;
	}

	@Override
	public Skin getSkin(final String name) {
		PatchedSkin skin = getCached(PatchedSkin.class, name);
		if (skin == null) {
			if (TimeLog.enabled()) {
				TimeLog.begin("getSkin(" + name + ")");
			}

			try {
				// 'default' reads default.json and default.png under skinFilePrefix; the image
				// comes from createTexture directly and is not put in the ASyncTexture cache.
				FileHandle json = GdxFactoryImpl.getFileHandle(name + JSON_SUFFIX, settings.skinFilePrefix);
				FileHandle image = GdxFactoryImpl.getFileHandle(name + PNG_SUFFIX, settings.skinFilePrefix);

				ASyncTexture texture = createTexture(name, image, null);
				skin = new PatchedSkin(json, texture, this);

				// On desktop only, a skin not already in binary form is written to a local file
				// named after the json file without its extension.
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (!skin.isBinaryContent()) {
						skin.saveBinary(Gdx.files.local(json.nameWithoutExtension()));
					}
				}
				putCached(PatchedSkin.class, name, skin);
				// The skin is already cached here; the linear filter is applied only when the
				// game's fontsLinearFilter setting is on.
				if (game.getSettings().fontsLinearFilter) {

					// set linear filter for bitmap fonts, it looks nice
					ObjectMap<String, BitmapFont> fonts = skin.getResources(BitmapFont.class);
					if (fonts != null) {
						for (BitmapFont fnt : fonts.values()) {
							fnt.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						}
					}
				}
			} catch (Exception e) {
				LangHelper.throwRuntime("Failed to load skin: " + name, e);
			} finally {
				if (TimeLog.enabled()) {
					TimeLog.end();
				}
			}

		}
		return skin;
	}

	@Override
	public TextButton createTextButton(String style) {
		LangHelper.throwNotImplemented();
		return null;
	}

	@Override
	public SpriteBatch getSpriteBatch() {
		return new SpriteBatch();
	}

	@Override
	public <T> T getStyle(String style, Class<T> styleClass) {
		// 'default>big' looks up style 'big' in skin 'default'; a style without '>' throws
		// IllegalArgumentException.
		int pos = style.indexOf(">");
		if (pos != -1) {
			String skin = style.substring(0, pos);
			String stl = style.substring(pos + ">".length());
			return getSkin(skin).getStyle(stl, styleClass);
		} else {
			throw new IllegalArgumentException("Invalid style specification: "
					+ style + ", must be 'skinName>styleName");
		}
	}

	@Override
	public Texture getTexture(TextureData data, String id) {
		LangHelper.throwNotImplemented();
		return null;
	}

	@Override
	public TextureRegion getTextureRegion(TextureData data, String name) {
		LangHelper.throwNotImplemented();
		return null;
	}

	@Override
	public String getDefaultSkinName() {
		return LangHelper.nvl(System.getProperty("skin"), DEFAULT_SKIN);
	}

	@Override
	public Skin getDefaultSkin() {
		return getSkin(getDefaultSkinName());
	}

	@Override
	public FileHandle getAssetsRoot() {
		return GdxFactoryImpl.getFileHandle("", "");
	}

	@Override
	public List<FileHandle> getAssets() {
		if (assets == null) {
			assets = new ArrayList<FileHandle>();

			FileHandle assetsRoot = getAssetsRoot();
			// Android walks the assets tree directory by directory. Elsewhere, classpath resources
			// under the root path are matched by regex and turned into child handles: with root
			// 'data', 'data/img/a.png' becomes child 'img/a.png'.
			if (GdxHelper.isAndroid()) {
				collectFiles(assets, assetsRoot);
			} else {
				List<String> fileNames = SystemHelper
						.listClasspathResources(new Filter.RegexStringFilter(
								Pattern.quote(assetsRoot.path()) + "/" + ".*"));
				String assetsRootPath = assetsRoot.path();
				for (String fileName : fileNames) {
					FileHandle handle = assetsRoot.child(fileName
							.substring(assetsRootPath.length() + 1));
					assets.add(handle);
				}
			}
			assets = Collections.unmodifiableList(assets);
		}
		return assets;
	}

	private void collectFiles(List<FileHandle> list, FileHandle fileHandle) {
		for (FileHandle child : fileHandle.list()) {
			if (child.isDirectory()) {
				collectFiles(list, child);
			} else {
				list.add(child);
			}
		}
	}

	@Override
	public FileHandle getAssets(String relativePath) {
		return GdxFactoryImpl.getFileHandle(relativePath);
	}

	/**
	 * run records success or the thrown Exception, refills the texture pool on the GDX thread, and
	 * always notifies under its own monitor so runOnGdxThread wakes.
	 */
	class InvocationTask implements Runnable, Poolable {

		public Runnable task;
		Exception error;
		boolean done;

		@Override
		public void reset() {
			error = null;
			task = null;
			done = false;
		}

		@Override
		public void run() {
			try {
				if (TimeLog.enabled()) {
					TimeLog.begin("invokation bind: ");
				}
				task.run();
				precreateTextures();
				done = true;
			} catch (Exception e) {
				error = e;
			} finally {
				if (TimeLog.enabled()) {
					TimeLog.end();
				}
				synchronized (this) {
					notify();
				}
			}
		}
	}
}
