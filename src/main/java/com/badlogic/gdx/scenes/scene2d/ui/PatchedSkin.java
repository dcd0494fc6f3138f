/*
 * Loads a skin by first trying a file with the same base name and the "binary" extension through
 * SkinSerializer, and falls back to the JSON reader if that fails. On either path, font creation
 * comes back to this class as the font loader. Each font file is resolved next to the skin file,
 * or as an internal file. Each page image becomes a texture only once and is cached by page name,
 * using the async factory when one was supplied. load records the skin file and resets the cache,
 * so font loading depends on load having run first.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.ASyncTexture;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;

import java.io.FileOutputStream;
import java.io.InputStream;

import lorvario.common.gdx.AssetHelper;
import lorvario.common.gdx.impl.AsyncGdxTextureFactoryImpl;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.arraymap.ArrayMap;
import lorvario.util.time.TimeLog;

/**
 * Reader from internal skin atlases is lazy -- it creates Textures
 * for the font's PNG atlas page only upon first request of the font.
 */
public class PatchedSkin extends Skin implements IBitmapFontLoader {

	private FileHandle skinFile;
	
	/**
	 * Creates font page textures when set, otherwise they are created directly.
	 */
	private AsyncGdxTextureFactoryImpl factory;
	/**
	 * True only when the most recent load was filled from the binary file.
	 */
	private boolean binarayContent;
	
	/**
	 * Sums the entry counts of the per-type resource maps, so two types with three named entries
	 * each give 6.
	 */
	public int getResourcesCount() {
		int c = 0;
		for (ObjectMap<?,?> m : resources.values()) {
			c += m.size;
		}
		return c;
	}
	
	public int getStylesCount() {
		int c = 0;
		for (ObjectMap<?,?> m : styles.values()) {
			c += m.size;
		}
		return c;
	}
	
	/**
	 * Keyed by the font file name without extension, so fonts that share a base name share one
	 * page texture instead of creating another.
	 */
	private ArrayMap<String, TextureRegion> fontRegionsCache;

	public PatchedSkin() {
		super();
	}

	public PatchedSkin(FileHandle skinFile) {
		super(skinFile);
	}

	public PatchedSkin(FileHandle skinFile, FileHandle atlasFile) {
		super(skinFile, atlasFile);
	}

	public PatchedSkin(FileHandle skinFile, Texture atlasTexture) {
		super(skinFile, atlasTexture);
	}

	/**
	 * Skips the Skin loading constructors, so texture and factory are set before load runs:
	 * loadBinary hands texture to the serializer, and font loading reads factory.
	 */
	public PatchedSkin(FileHandle skinFile, ASyncTexture atlasTexture, AsyncGdxTextureFactoryImpl factory) { 
		this.texture = atlasTexture;
		this.factory = factory;
		atlasTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		load(skinFile);
	}

	@Override
	public void load(FileHandle skinFile) {
		binarayContent = false;
		this.skinFile = skinFile;
		// A fresh cache for each load keeps regions from an earlier skin from being reused.
		fontRegionsCache = new ArrayMap<String, TextureRegion>(String.class, TextureRegion.class);
		if (TimeLog.enabled()) {
			TimeLog.begin("tryLoadBinary SKIN");
		}
		try {
			// If the binary file is absent, fails to parse or reports failure, the JSON path below
			// runs instead.
			if (loadBinary(skinFile)) {
				binarayContent = true;
				return;
			}
			getJsonLoader(skinFile).fromJson(Skin.class, skinFile);
		} catch (SerializationException e) {
			// Rethrown with the file name so the failing skin can be identified.
			throw new SerializationException("Error reading file: " + skinFile, e);
		}
		finally {
			if (TimeLog.enabled()) {
				TimeLog.end();
			}
		}
	}
	
	public boolean isBinaryContent() {
		return binarayContent;
	}

	private boolean loadBinary(FileHandle skinFile) {
		boolean success = false;
		InputStream is = null;
		// For example, "ui/skin.json" is looked up as "ui/skin.binary" in the same folder.
		FileHandle binaryFile = 
				skinFile.parent().child(skinFile.nameWithoutExtension()+"."+BINARY_EXTENSION);
		if (AssetHelper.isFileExists(binaryFile)) {
			try {
				SkinSerializer serializer = new SkinSerializer();
				serializer.setTexture(texture);
				serializer.setFontLoader(this);
				is = binaryFile.read();
				// Any exception is only printed, leaving success false, which sends load to the
				// JSON fallback.
				success = serializer.load(this, is);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				IOHelper.safeClose(is);
			}
		}
		return success;
	}
	
	/**
	 * Saves the skin in binary form, using the binary extension if the given file has another one.
	 */
	public void saveBinary(FileHandle skinFile) {
		// For example, "out/skin.json" is written as "out/skin.binary"; the stream is opened on
		// file(), so the handle must map to a real file system path.
		if (!skinFile.extension().equals(BINARY_EXTENSION)) {
			skinFile = skinFile.parent().child(skinFile.nameWithoutExtension()+"."+BINARY_EXTENSION);
		}
		
		FileOutputStream os = null;
		try {
			SkinSerializer serializer = new SkinSerializer();
			serializer.setTexture(texture);
			serializer.setFontLoader(this);
			os = new FileOutputStream(skinFile.file());
			serializer.save(this, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOHelper.safeClose(os);
		}
	}
	

	@Override
	public BitmapFont loadBitmapFont(String name) {
		BitmapFont.BitmapFontData fontData;
		if (TimeLog.enabled()) {
			TimeLog.begin("read BitmapFont ("+name+")");
		}
		try {
			// Parses the font descriptor unflipped, then the overload below attaches its cached or
			// newly created page region.
			fontData = new BitmapFont.BitmapFontData(resolveFontFile(name), false);
		}
		finally {
			if (TimeLog.enabled()) {
				TimeLog.end();
			}
		}
		return loadBitmapFont(name, fontData);
	}

	@Override
	public BitmapFont loadBitmapFont(String name, BitmapFont.BitmapFontData fontData) {
		FileHandle fontFile = resolveFontFile(name);
		String pageName = fontFile.nameWithoutExtension();
		
		// On a cache miss, a PNG beside the font file with the same base name is tried first, then
		// the descriptor's imagePath as an internal file.
		TextureRegion pageRegion = fontRegionsCache.get(pageName);
		if (pageRegion == null) {
			FileHandle pageFile = fontFile.parent().child(pageName+".png");
			if (!AssetHelper.isFileExists(pageFile)) {
				pageFile = Gdx.files.internal(fontData.imagePath);
			}
			try {
				if (TimeLog.enabled()) {
					TimeLog.begin("getTextureRegion ("+pageName+")");
				}
				Texture pageTexture = factory != null
						? factory.getTexture(pageFile)
						: new Texture(pageFile);
				pageRegion = new TextureRegion(pageTexture);
				fontRegionsCache.put(pageName, pageRegion);
			}
			finally {
				if (TimeLog.enabled()) {
					TimeLog.end();
				}
			}
		}
		return new BitmapFont(fontData, pageRegion, true);
	}
	
	private FileHandle resolveFontFile(String name) {
		// Relative to the skin file's folder first, then internal; the assert only runs when
		// assertions are enabled, otherwise a missing file reaches the font parser.
		FileHandle fontFile = skinFile.parent().child(name);
		if (!AssetHelper.isFileExists(fontFile)) {
			fontFile = Gdx.files.internal(name);
		}
		assert fontFile.exists(): "Font file not found: " + fontFile;
		return fontFile;
	}
	
	@Override
	protected Json getJsonLoader(FileHandle skinFile) {
		Json json = super.getJsonLoader(skinFile);
		// Writes only the font's file path, with backslashes turned into slashes. When reading, a
		// plain string names an existing BitmapFont resource, and an object is loaded from its
		// "file" field through loadBitmapFont.
		json.setSerializer(BitmapFont.class, new Json.Serializer<BitmapFont>() {
			public void write(Json json, BitmapFont font, Class knownType) {
				json.writeObjectStart();
				json.writeValue("file", font.getData().getFontFile().toString().replace('\\','/'));
				json.writeObjectEnd();
			}

			public BitmapFont read(Json json, Object jsonData, Class type) {
				return jsonData instanceof String ? getResource((String)jsonData, BitmapFont.class)
					: loadBitmapFont(json.readValue("file", String.class, jsonData));
			}
		});
		return json;
	}
	
	private static final String BINARY_EXTENSION = "binary";
}
