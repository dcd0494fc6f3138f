/*
 * A BitmapFont proxy that remembers a skin, the skin's file and a font path so that the real font
 * can be loaded later. createBitmapFont locates the font file, then takes the page image from a
 * skin region named after the font's base name, otherwise from a sibling PNG, otherwise from the
 * font file alone. Runtime failures are rethrown as SerializationException.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SerializationException;

import lorvario.util.time.TimeLog;

// first instance is proxy only
public class BitmapFontProxy extends BitmapFont {

	String path;

	Skin skin;
	FileHandle skinFile;

	public BitmapFontProxy(Skin skin, FileHandle skinFile, String path,
			BitmapFont defaultFont) {
		// Borrows the default font's data and region, so the proxy draws as the default font until
		// the real one is built.
		super(defaultFont.getData(), defaultFont.getRegion(), defaultFont
				.usesIntegerPositions());
		this.path = path;
		this.skin = skin;
		this.skinFile = skinFile;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Constructs a new BitmapFont from the given bitmap font file.
	 */
	public BitmapFont createBitmapFont() {
		// The path is tried relative to the skin file's directory first, then as an internal file;
		// if neither exists, it throws.
		FileHandle fontFile = skinFile.parent().child(path);

		if (!fontFile.exists()) {
			fontFile = Gdx.files.internal(path);
		}
		if (!fontFile.exists()) {
			throw new SerializationException("Font file not found: " + fontFile);
		}

		String pageImagePath = fontFile.nameWithoutExtension();

		if (TimeLog.enabled()) {
			TimeLog.begin("loadFont:" + path);
		}
		try {
			// Use a region with the same name as the font, else use a PNG file
			// in the same directory as the FNT file.
			if (!skin.hasResource(pageImagePath, TextureRegion.class)) {
				FileHandle imageFile = fontFile.parent().child(
						pageImagePath + ".png");
				if (imageFile.exists()) {
					// Each returned font overrides dispose to do nothing, like the proxy itself.
					return new BitmapFont(fontFile, imageFile, false) {
						public void dispose() {
						};
					};
				} else {
					return new BitmapFont(fontFile, false) {
						public void dispose() {
						};
					};
				}
			} else {
				return new BitmapFont(fontFile, skin.getResource(pageImagePath,
						TextureRegion.class), false) {
					public void dispose() {
					};
				};
			}
		} catch (RuntimeException e) {
			throw new SerializationException("Error loading bitmap font: "
					+ fontFile, e);
		} finally {
			if (TimeLog.enabled()) {
				TimeLog.end();
			}
		}
	}

}
