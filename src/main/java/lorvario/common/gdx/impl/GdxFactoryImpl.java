/*
 * Loads libGDX atlases, textures, texture regions, nine-patches and skins, and caches each one in
 * a map under a key made of the type's simple name and the requested name, so a repeated request
 * returns the same instance. The form of a name picks the source: "atlas>region" finds a region
 * inside an atlas, a plain name loads a standalone texture, and text in braces in a nine-patch
 * name gives its split sizes. AssetHelper resolves file locations, using prefixes and suffixes
 * from settings. Listeners hear about each newly built atlas. setContext supplies the game and
 * bean context that init (when called off the GDX thread) and createTextButton rely on.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.NinePatchEx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.PatchedSkin;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lorvario.common.gdx.AssetHelper;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.lang.Filter;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.system.SystemHelper;
import lorvario.util.time.TimeLog;

public class GdxFactoryImpl extends GenericBean implements GdxFactory, IContextAware, Initializing {

	private static final String DEFAULT_SKIN = "default";

	public static final String JPEG_SUFFIX = ".jpg";

	public static final String JSON_SUFFIX = ".json";

	public static final String PNG_SUFFIX = ".png";

	private List<FileHandle> assets;

	IContext context;

	BitmapFont defaultFont;

	public GdxContextGame game;

	/**
	 * Read once per instance; it supplies the atlas, texture and skin file prefixes and suffixes,
	 * and the lazyFonts flag used by skins.
	 */
	public Settings settings = Settings.loadSystemSettings(Settings.class);

	Registry<Listener> listeners = new RegistryImpl<Listener>();

	/**
	 * Keys look like "Texture.hero" or "Skin.default"; every getter checks this map before loading
	 * and stores what it builds.
	 */
	protected Map<String, Object> cache = new HashMap<String, Object>();

	protected final boolean loadAnyThread = false;

	@Override
	public void init() {
		super.init();
		// createDefaultFont asserts it runs on the GDX thread, so from any other thread it is
		// queued on the game's task manager and defaultFont stays null until that task runs.
		if (GdxHelper.isGdxThread()) {
			createDefaultFont();
		} else {
			game.taskManager().add(new Runnable() {

				@Override
				public void run() {
					createDefaultFont();
				}
			});
		}
	}

	private void createDefaultFont() {
		assert GdxHelper.isGdxThread();

	    // dispose is overridden to do nothing, so code that disposes a font it was handed cannot
	    // release this shared default.
	    defaultFont = new BitmapFont() {
			@Override
			public void dispose() {
				// don't allow to destroy
			}
	    };

	}

	/**
	 * Example: type Texture and name "hero" give the key "Texture.hero".
	 */
	protected <T> void cacheResource(Class<T> type, String name, T res) {
		String key = type.getSimpleName() + "." + name;
		cache.put(key, res);
	}

	@SuppressWarnings("unchecked")
	protected <T> T getCachedResource(Class<T> type, String name) {
		String key = type.getSimpleName() + "." + name;
		return (T) cache.get(key);
	}

	/**
	 * A stored null counts as absent.
	 */
	protected boolean hasCachedResource(Class<?> type, String name) {
		return getCachedResource(type, name) != null;
	}

	/**
	 * All four overloads delegate to the AssetHelper singleton and pass null for any prefix,
	 * suffix or resolver they do not take.
	 */
	public static FileHandle getFileHandle(String name, String prefix,
			String suffix, FileHandleResolver resolver) {
		return AssetHelper.getInstance().getFileHandle(name, prefix, suffix,
				resolver);
	}

	public static FileHandle getFileHandle(String name, String prefix,
			String suffix) {
		return AssetHelper.getInstance().getFileHandle(name, prefix, suffix,
				null);
	}

	public static FileHandle getFileHandle(String name) {
		return getFileHandle(name, null, null);
	}

	public static FileHandle getFileHandle(String name, String prefix) {
		return getFileHandle(name, prefix, null);
	}

	@Override
	public TextureAtlas getTextureAtlas(String name) {
		TextureAtlas atlas = getCachedResource(TextureAtlas.class, name);

		if (atlas == null) {
			if (TimeLog.enabled()) {
				TimeLog.begin("getTextureAtlas:" + name);
			}
			try {
				final FileHandle handle = getFileHandle(name,
						settings.atlasFilePrefix, settings.atlasFileSuffix);
				if (isDebugEnabled()) {
					debug("Loading atlas '" + name + "' from '" + handle + "'");
				}
				// Parses the atlas file, taking page images from the atlas file's own directory,
				// without flipping.
				TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(handle, handle
						.parent(), false);

				// Page textures come from getTexture(FileHandle) instead of being loaded by the
				// atlas itself, so page images are shared through the cache by file name.
				for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
					page.texture = getTexture(page.textureFile);
				}

				// toString names the atlas, which makes log output readable.
				atlas = new TextureAtlas(data) {
					@Override
					public String toString() {
						return "TextureAtlas(" + name + ")";
					}
				};
				// Listeners run before caching; if one throws, the atlas is not cached and the
				// next call builds it again.
				for (Listener listener : listeners) {
					listener.textureAtlasLoaded(atlas);
				}
				cacheResource(TextureAtlas.class, name, atlas);
			} finally {
				if (TimeLog.enabled()) {
					TimeLog.end();
				}
			}
		}
		return atlas;
	}

	@Override
	public TextureRegion getTextureRegion(String atlas, String region) {
		TextureAtlas textureAtlas = getTextureAtlas(atlas);
		TextureAtlas.AtlasRegion textureRegion = textureAtlas.findRegion(region);
		// A missing region raises an exception naming both atlas and region instead of returning
		// null.
		if (textureRegion == null)
			throw new NullPointerException("Region '" + region
					+ "' not found in atlas '" + atlas + "'");
		return textureRegion;
	}

	@Override
	public Texture getTexture(String name) {
		return loadTexture(name);
	}

	private Texture loadTexture(String name) {
		Texture texture = getCachedResource(Texture.class, name);
		if (texture == null) {
			String fileName = name;
			// Names ending in .jpg or .png are used as given and anything else gets .png, e.g.
			// "hero" loads "hero.png". The cache key is the name as passed, so "hero" and
			// "hero.png" are cached separately.
			if (!name.endsWith(JPEG_SUFFIX)) {
				if (!name.endsWith(PNG_SUFFIX)) {
					fileName += PNG_SUFFIX;
				}
			}

			FileHandle fileHandle = getFileHandle(fileName,
					settings.textureFilePrefix);

			if (isDebugEnabled()) {
				debug("Loading texture '" + name + "' from '" + fileHandle
						+ "'");
			}

			texture = new Texture(fileHandle);
			cacheResource(Texture.class, name, texture);
		}
		return texture;
	}

	/**
	 * The key is the file's bare name with its extension, e.g. "hero.png", so the directory plays
	 * no part in the lookup. This path is the one that supplies atlas page textures.
	 */
	public Texture getTexture(FileHandle file) {
		String name = file.name();
		Texture texture;
		if (TimeLog.enabled()) {
			TimeLog.begin("getTexture" + name);
		}
		try {
			texture = getCachedResource(Texture.class, name);
			if (texture == null) {
				if (isDebugEnabled()) {
					debug("Loading texture '" + name + "' from '" + file + "'");
				}

				texture = new Texture(file);
				cacheResource(Texture.class, name, texture);
			}
		} finally {
			if (TimeLog.enabled()) {
				TimeLog.end();
			}
		}
		return texture;
	}

	public TextureRegion getTextureRegion(FileHandle file) {
		// Each call wraps the cached texture in a new full-size region.
		return new TextureRegion(getTexture(file));
	}

	@Override
	public Texture getTexture(TextureData data, String name) {
		// Only the name is the key: once a name is cached, later data passed under that name is
		// ignored.
		Texture texture = getCachedResource(Texture.class, name);
		if (texture == null) {
			if (isDebugEnabled()) {
				debug("Loading texture '" + name + "' from '" + data + "'");
			}
			texture = new Texture(data);
			cacheResource(Texture.class, name, texture);
		}
		return texture;
	}

	@Override
	public TextureRegion getTextureRegion(TextureData data, String name) {
		Texture texture = getTexture(data, name);
		return new TextureRegion(texture);
	}

	@Override
	public TextureRegion getTextureRegion(String name) {
		TextureRegion texture;
		// Example: "ui>button.png" gives atlas "ui" and region "button" after a warning; "hero",
		// with no '>', gives a new region covering the whole texture "hero.png".
		int idx = name.indexOf(">");
		if (idx != -1) {
			String atlas = name.substring(0, idx);
			String region = name.substring(idx + ">".length());

			if (region.endsWith(PNG_SUFFIX)) {
				log.warn("Avoid refencing texture region '" + region
						+ "' within atlas '" + atlas
						+ "' using file extension, use name only instead");
				region = region.substring(0, region.length()
						- PNG_SUFFIX.length());
			}

			texture = getTextureRegion(atlas, region);
		} else {
			Texture atlas = loadTexture(name);
			texture = new TextureRegion(atlas);
		}
		return texture;
	}

	@Override
	public NinePatchEx getNinePatch(String name) {
		NinePatchEx ninePatch = getCachedResource(NinePatchEx.class, name);
		if (ninePatch == null) {
			// The region is looked up with the full name, braces included, so the braces text must
			// be part of the atlas region or texture name.
			TextureRegion textureRegion = getTextureRegion(name);
			int idxStart = name.indexOf('{');
			int idxEnd = name.indexOf('}');
			if (idxStart != -1 && idxEnd > idxStart) {
				String[] tokens = StringHelper.tokens(name.substring(
						idxStart + 1, idxEnd));
				if (tokens.length > 0) {
					// Four integers are requested from the brace contents and passed to
					// NinePatchEx in order; empty braces, or no braces, fall through to the
					// single-argument constructor.
					int[] sizes = StringHelper.parseInts(tokens, 4);
					ninePatch = new NinePatchEx(textureRegion, sizes[0],
							sizes[1], sizes[2], sizes[3]);
				}
			}

			if (ninePatch == null) {
				ninePatch = new NinePatchEx(textureRegion);
			}

			cacheResource(NinePatchEx.class, name, ninePatch);
		}
		return ninePatch;
	}

	@Override
	public Skin getSkin(String name) {
		Skin skin = getCachedResource(Skin.class, name);
		if (skin == null) {

			if (TimeLog.enabled()) {
				TimeLog.begin("GdxFactoryImpl.getSkin(" + name + ")");
			}
			try {
				// Reads "<prefix>name.json" and its texture "<prefix>name.png", e.g. "default"
				// reads default.json and default.png.
				assert GdxHelper.isGdxThread();
				FileHandle fileHandle = getFileHandle(name + JSON_SUFFIX,
						settings.skinFilePrefix);
				FileHandle textureHandle = getFileHandle(name + PNG_SUFFIX,
						settings.skinFilePrefix);

				if (isDebugEnabled()) {
					debug("Loading skin '" + name + "' from file '"
							+ fileHandle + "', texture from '" + textureHandle
							+ "'");
				}
				Texture texture = new Texture(textureHandle);
				// When the skin itself lacks a resource (super throws), TextureRegion requests
				// resolve through this factory's getTextureRegion and are added to the skin so
				// later lookups hit; NinePatch requests go through getNinePatch and are cached by
				// the factory. Other types rethrow.
				skin = new PatchedSkin(fileHandle, texture) {
					@Override
					public <T> T getResource(String name, Class<T> type) {
						T resource;
						try {
							resource = super.getResource(name, type);
						} catch (GdxRuntimeException e) {
							if (TextureRegion.class == type) {
								resource = (T) GdxFactoryImpl.this.getTextureRegion(name);
								addResource(name, resource);
							} else if (name != null && NinePatch.class == type) {
								resource = (T) GdxFactoryImpl.this.getNinePatch(name);
							} else {
								throw e;
							}
						}
						return resource;
					}

					<T> T findResource(String name, Class<T> type) {
						// Returns null when the skin holds no resources of that type.
						ObjectMap bucket = getResources(type);
						T resource = bucket == null ? null : (T) bucket
								.get(name);
						return resource;
					}

					@Override
					public BitmapFont getFont(String fontName) {
						BitmapFont font;
						BitmapFontProxy bitmapFontProxy = null;
						// With lazyFonts on, a BitmapFontProxy stored under the font name is
						// turned into a real font on request and added under that name; otherwise
						// the normal skin lookup applies.
						if (settings.lazyFonts) {
							bitmapFontProxy = findResource(fontName,
									BitmapFontProxy.class);
						}
						if (bitmapFontProxy != null) {
							font = bitmapFontProxy.createBitmapFont();
							addResource(fontName, font);
						} else {
							font = super.getFont(fontName);
						}
						return font;
					}
				};
				cacheResource(Skin.class, name, skin);

				// Applied once, to the fonts present right after the skin is built; fonts created
				// later on request are not touched by this loop.
				if(game.getSettings().fontsLinearFilter) {
					// set linear filters on font textures
					ObjectMap fonts = skin.getResources(BitmapFont.class);
					if(fonts != null) {
						for (BitmapFont font : (ObjectMap.Values<BitmapFont>) fonts.values()) {
							font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						}
					}

				}
				return skin;
			} catch (Exception e) {
				// Any failure is rethrown as a runtime exception carrying the skin name.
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
	public TextButton createTextButton(String text) {
		// The button is a context bean, so its configuration comes from the context given to
		// setContext.
		TextButton textButton = context.getBean(TextButton.class);
		textButton.setText(text);
		return textButton;
	}

	@Override
	public SpriteBatch getSpriteBatch() {
		// Never cached: each call builds a new batch, which the caller owns and disposes.
		return new SpriteBatch();
	}

	@Override
	public <T> T getStyle(String name, Class<T> type) {
		// Example: "default>big" loads skin "default" and reads style "big" of the requested type.
		int idx = name.indexOf(">");
		if (idx == -1) {
			throw new IllegalArgumentException("Invalid style specification: "
					+ name + ", must be 'skinName>styleName");
		}
		String skinName = name.substring(0, idx);
		String styleName = name.substring(idx + ">".length());
		Skin skin = getSkin(skinName);
		@SuppressWarnings("unchecked")
		T style = skin.getStyle(styleName, type);
		return style;
	}

	@Override
	public String getDefaultSkinName() {
		// The "skin" system property overrides "default" when set.
		return LangHelper.nvl(System.getProperty("skin"),
				DEFAULT_SKIN);
	}

	@Override
	public Skin getDefaultSkin() {
		return getSkin(getDefaultSkinName());
	}

	@Override
	public Registry<Listener> listeners() {
		return listeners;
	}

	@Override
	public FileHandle getAssetsRoot() {
		// An empty name with an empty prefix yields the assets root as AssetHelper resolves it.
		return getFileHandle("", "");
	}

	@Override
	public List<FileHandle> getAssets() {
		// Built once and then frozen as unmodifiable. Android walks the directory tree; elsewhere
		// classpath resources under "<root>/" are listed and the root plus slash is cut off, e.g.
		// root "assets" and "assets/ui/skin.json" give child "ui/skin.json".
		if (assets == null) {
			assets = new ArrayList<FileHandle>();
			final FileHandle assetsRoot = getAssetsRoot();
			if (GdxHelper.isAndroid()) {
				addFilesRecursively(assets, assetsRoot);
			} else {
				List<String> resources = SystemHelper
						.listClasspathResources(new Filter.RegexStringFilter(Pattern
								.quote(assetsRoot.path()) + "/.*"));
				final String assetsRootPath = assetsRoot.path();

				for (String resource : resources) {
					FileHandle asset = assetsRoot.child(resource
							.substring(assetsRootPath.length() + 1));
					assets.add(asset);
				}
			}
			assets = Collections.unmodifiableList(assets);
		}
		return assets;
	}

	/**
	 * Depth-first; only files are collected, directories themselves are not added.
	 */
	private void addFilesRecursively(List<FileHandle> list,
			FileHandle assetsRoot) {
		for (FileHandle fileHandle : assetsRoot.list()) {
			if (fileHandle.isDirectory()) {
				addFilesRecursively(list, fileHandle);
			} else {
				list.add(fileHandle);
			}

		}
	}

	@Override
	public void setContext(IContext context) {
		this.context = context;
		// game is looked up here, so it must be set before init runs off the GDX thread.
		this.game = context.getBean(GdxContextGame.class);
	}

	@Override
	public FileHandle getAssets(String name) {
		return getFileHandle(name);
	}
}
