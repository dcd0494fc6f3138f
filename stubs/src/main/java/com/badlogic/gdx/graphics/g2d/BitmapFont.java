// Stand-in for libGDX 0.9.6's BitmapFont: a font read from an AngelCode BMFont text (.fnt) file and its page image.
// Text is measured for layout; drawing shows nothing. Glyph offsets are y-up, relative to the baseline.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BitmapFont {
	private static final int PAGE_SIZE = 512, PAGES = 0x10000 / PAGE_SIZE;

	BitmapFontData data;
	private final TextureRegion region;
	private final boolean integer;
	private final TextBounds textBounds = new TextBounds();
	private final Color color = new Color(1, 1, 1, 1);

	/** A built-in fixed-width font (7x13 pixel glyphs of the ASCII characters, advancing 8 pixels). */
	public BitmapFont() {
		this(defaultData(), new TextureRegion(new Texture(new Pixmap(128, 128, Pixmap.Format.RGBA8888))), true);
	}

	private static BitmapFontData defaultData() {
		BitmapFontData data = new BitmapFontData();
		for (int ch = 32; ch < 127; ch++) {
			Glyph glyph = new Glyph();
			glyph.srcX = (ch - 32) % 16 * 8;
			glyph.srcY = (ch - 32) / 16 * 16;
			glyph.width = ch == ' ' ? 0 : 7;
			glyph.height = ch == ' ' ? 0 : 13;
			glyph.yoffset = -3;
			glyph.xadvance = 8;
			data.setGlyph(ch, glyph);
		}
		data.lineHeight = 15;
		data.down = -15;
		data.capHeight = 10;
		data.xHeight = 7;
		data.ascent = 0;
		data.descent = -3;
		data.spaceWidth = 8;
		return data;
	}

	public BitmapFont(FileHandle fontFile, boolean flip) {
		this(new BitmapFontData(fontFile, flip), (TextureRegion) null, true);
	}

	public BitmapFont(FileHandle fontFile, FileHandle imageFile, boolean flip) {
		this(new BitmapFontData(fontFile, flip), new TextureRegion(new Texture(imageFile)), true);
	}

	public BitmapFont(FileHandle fontFile, TextureRegion region, boolean flip) {
		this(new BitmapFontData(fontFile, flip), region, true);
	}

	/** With a null region the page image named by the data is loaded. */
	public BitmapFont(BitmapFontData data, TextureRegion region, boolean integer) {
		this.data = data;
		this.region = region != null ? region : new TextureRegion(new Texture(data.fontFile.parent().child(data.imageName)));
		this.integer = integer;
	}

	public BitmapFontData getData() {
		return data;
	}

	public TextureRegion getRegion() {
		return region;
	}

	public boolean usesIntegerPositions() {
		return integer;
	}

	public float getLineHeight() {
		return data.lineHeight;
	}

	public boolean containsCharacter(char character) {
		return data.getGlyph(character) != null;
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	private float lineWidth(CharSequence str, int start, int end) {
		float width = 0;
		for (int i = start; i < end; i++) {
			Glyph glyph = data.getGlyph(str.charAt(i));
			if (glyph != null) width += glyph.xadvance;
		}
		return width * data.scaleX;
	}

	/** Size of text with line breaks: the widest line and cap height plus a line height per further line. */
	public TextBounds getMultiLineBounds(CharSequence str) {
		return getWrappedBounds(str, Float.MAX_VALUE);
	}

	/** Like getMultiLineBounds, with lines also broken at spaces to fit wrapWidth. */
	public TextBounds getWrappedBounds(CharSequence str, float wrapWidth) {
		float width = 0;
		int lines = 0, start = 0, length = str.length();
		while (start <= length) {
			int end = start, lastSpace = -1;
			while (end < length && str.charAt(end) != '\n') {
				if (str.charAt(end) == ' ') lastSpace = end;
				if (lastSpace > start && lineWidth(str, start, end + 1) > wrapWidth) {
					end = lastSpace;
					break;
				}
				end++;
			}
			width = Math.max(width, lineWidth(str, start, end));
			lines++;
			start = end + 1;
		}
		textBounds.width = width;
		textBounds.height = data.capHeight + (lines - 1) * data.lineHeight;
		return textBounds;
	}

	public TextBounds drawMultiLine(SpriteBatch batch, CharSequence str, float x, float y) {
		batch.draw(region, x, y);
		return getMultiLineBounds(str);
	}

	public TextBounds drawWrapped(SpriteBatch batch, CharSequence str, float x, float y, float wrapWidth) {
		batch.draw(region, x, y);
		return getWrappedBounds(str, wrapWidth);
	}

	public void dispose() {
		region.getTexture().dispose();
	}

	public static class TextBounds {
		public float width, height;
	}

	public static class Glyph {
		public int srcX, srcY, width, height, xoffset, yoffset, xadvance;
	}

	public static class BitmapFontData {
		/** Path of the page image, resolved beside the font file. */
		public String imagePath;
		String imageName;
		FileHandle fontFile;
		/** Glyphs by character code: glyphs[code / 512][code % 512]. */
		public final Glyph[][] glyphs = new Glyph[PAGES][];
		public float lineHeight, capHeight, ascent, descent, down, scaleX = 1, scaleY = 1, spaceWidth, xHeight;

		public BitmapFontData() {
		}

		/** Parses the text .fnt file (info/common/page/char lines). */
		public BitmapFontData(FileHandle fontFile, boolean flip) {
			this.fontFile = fontFile;
			float base = 0;
			try (BufferedReader reader = fontFile.reader(1024)) {
				for (String line; (line = reader.readLine()) != null;) {
					Map<String, String> values = values(line);
					if (line.startsWith("common ")) {
						lineHeight = Integer.parseInt(values.get("lineHeight"));
						base = Integer.parseInt(values.get("base"));
					} else if (line.startsWith("page ")) {
						if (imageName == null) {
							imageName = values.get("file");
							imagePath = fontFile.parent().child(imageName).path();
						}
					} else if (line.startsWith("char ")) {
						Glyph glyph = new Glyph();
						glyph.srcX = Integer.parseInt(values.get("x"));
						glyph.srcY = Integer.parseInt(values.get("y"));
						glyph.width = Integer.parseInt(values.get("width"));
						glyph.height = Integer.parseInt(values.get("height"));
						glyph.xoffset = Integer.parseInt(values.get("xoffset"));
						int top = Integer.parseInt(values.get("yoffset"));
						glyph.yoffset = flip ? top - (int) base : (int) base - top - glyph.height;
						glyph.xadvance = Integer.parseInt(values.get("xadvance"));
						int id = Integer.parseInt(values.get("id"));
						if (id >= 0 && id < 0x10000) setGlyph(id, glyph);
					}
				}
			} catch (IOException | RuntimeException ex) {
				throw new GdxRuntimeException("Error loading font file: " + fontFile, ex);
			}
			down = flip ? lineHeight : -lineHeight;
			Glyph space = getGlyph(' ');
			spaceWidth = space != null ? space.xadvance + space.width : 1;
			Glyph x = getGlyph('x');
			xHeight = x != null ? x.height : 1;
			for (char c = 'A'; c <= 'Z' && capHeight == 0; c++) {
				Glyph glyph = getGlyph(c);
				if (glyph != null) capHeight = glyph.height;
			}
			if (capHeight == 0) capHeight = 1;
			ascent = base - capHeight;
			descent = base - lineHeight;
			if (flip) {
				ascent = -ascent;
				capHeight = -capHeight;
				descent = -descent;
			}
		}

		private static Map<String, String> values(String line) {
			Map<String, String> values = new HashMap<String, String>();
			int i = 0, n = line.length();
			while (i < n) {
				int eq = line.indexOf('=', i);
				if (eq == -1) break;
				int keyStart = line.lastIndexOf(' ', eq) + 1;
				int end;
				String value;
				if (eq + 1 < n && line.charAt(eq + 1) == '"') {
					end = line.indexOf('"', eq + 2);
					if (end == -1) end = n;
					value = line.substring(eq + 2, end);
					end++;
				} else {
					end = line.indexOf(' ', eq);
					if (end == -1) end = n;
					value = line.substring(eq + 1, end);
				}
				values.put(line.substring(keyStart, eq), value);
				i = end;
			}
			return values;
		}

		public Glyph getGlyph(char ch) {
			Glyph[] page = glyphs[ch / PAGE_SIZE];
			return page == null ? null : page[ch & PAGE_SIZE - 1];
		}

		public void setGlyph(int ch, Glyph glyph) {
			Glyph[] page = glyphs[ch / PAGE_SIZE];
			if (page == null) glyphs[ch / PAGE_SIZE] = page = new Glyph[PAGE_SIZE];
			page[ch & PAGE_SIZE - 1] = glyph;
		}

		public FileHandle getFontFile() {
			return fontFile;
		}
	}
}
