package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Provides methods for working with non-displayable character sequences
 * containing styling info or font provided glyph replacements.
 * <p>
 * The glyph replacements are called <strong>entities</strong> and are written
 * as {@code ${name}}, for example {@code ${RT}} for the entity name "RT".
 * <p>
 * Styled text is written as {@code $[style]text$[/style]}.
 * <p>
 * The provided text containing entities or style tags must first be "decoded"
 * using {@link #decode(String, BitmapFont)} before it can be used for display
 * purposes. The font has to provide a glyph for every entity and style name used.
 */
public class FontHelper {
	/**
	 * The prefix used to access an entity inside a {@link String}.
	 */
	public static final String ENTITY_PREFIX = "${";

	/**
	 * The suffix used to access an entity inside a {@link String}.
	 */
	public static final String ENTITY_SUFFIX = "}";

	/**
	 * The min value for a char to be reused for an entity.
	 */
	public static final char ENTITY_CODE_MIN = 0x800;

	/**
	 * The prefix used to indicate that some signifact text has to be styled.
	 * 
	 * @see #STYLE_TAG_SUFFIX
	 */
	public static final String STYLE_TAG_OPEN_PREFIX = "$[";

	/**
	 * The prefix used to close an open style tag.
	 * 
	 * @see #STYLE_TAG_SUFFIX
	 */
	public static final String STYLE_TAG_CLOSE_PREFIX = "$[/";

	/**
	 * The suffix used to close an open style tag.
	 * 
	 * @see #STYLE_TAG_OPEN_PREFIX
	 */
	public static final String STYLE_TAG_SUFFIX = "]";

	/**
	 * Returns the char code which is associated with the specified entity name.
	 * 
	 * @return an character which is if displayed using a BitmapFont has to be
	 *         replaced with a glyph which is associated to this entity name
	 */
	public static char getEntityChar(String entityName) {
		// The 32-bit hash is cut down to its low 16 bits, so two different names can map to the
		// same char. The font must give each glyph the code that this method produces.
		char entityCharCode = (char) entityName.hashCode();
		// Codes below ENTITY_CODE_MIN are moved up by 0x800, so an entity never lands below that
		// value. For example 0x0041 becomes 0x0841.
		if (entityCharCode < ENTITY_CODE_MIN) {
			entityCharCode += ENTITY_CODE_MIN;
		}
		return entityCharCode;
	}

	/**
	 * Replaces all occurrences of {@link #ENTITY_PREFIX}<code>entityName</code>{@link #ENTITY_SUFFIX}
	 * with the corresponding displayable char and shifts the text enclosed in
	 * {@link #STYLE_TAG_OPEN_PREFIX}<code>styleName</code>{@link #STYLE_TAG_SUFFIX} tags
	 * in the specified <code>source</code> using the specified <code>font</code>.
	 * <p>
	 * The resulting string has to be rendered using the specified <code>font</code>.
	 * 
	 * @param font
	 *           the font which provides the characters used for the replacement
	 */
	public static String decode(String source, BitmapFont font) {
		// Entities are expanded first, so an entity inside a styled span becomes its char and is
		// then shifted with the rest of the span.
		String decoded = expandEntities(source, font);
		decoded = applyStyleTags(decoded, font);
		return decoded;
	}

	/** Applies style for all matching style tags (style defined in the font provided glyphs). */
	private static String applyStyleTags(String decoded, BitmapFont font) {
		int indexOfStyleTagOpenPrefix;
		int indexOfStyleTagNamePrefix = 0;
		StringBuilder out = new StringBuilder(decoded.length());

		// indexOfStyleTagNamePrefix is where scanning resumes, just past the previous close tag's
		// "]". Text outside tags is copied unchanged.
		while ((indexOfStyleTagOpenPrefix = decoded.indexOf(STYLE_TAG_OPEN_PREFIX, indexOfStyleTagNamePrefix)) != -1) {
			// append text without style
			out.append(decoded.substring(indexOfStyleTagNamePrefix, indexOfStyleTagOpenPrefix));
			int indexOfStyleClosePrefix = indexOfStyleTagOpenPrefix;

			// find the end of the style open tag ($[italic])
			// nested styles are not supported
			indexOfStyleTagOpenPrefix = decoded.indexOf(STYLE_TAG_SUFFIX, indexOfStyleTagOpenPrefix);
			if (indexOfStyleTagOpenPrefix != -1) {

				// find style name
				String style = decoded.substring(indexOfStyleClosePrefix + STYLE_TAG_OPEN_PREFIX.length(), indexOfStyleTagOpenPrefix);

				// find style close tag start ($[/)
				indexOfStyleClosePrefix = decoded.indexOf(STYLE_TAG_CLOSE_PREFIX, indexOfStyleClosePrefix);
				if (indexOfStyleClosePrefix != -1) {

					// find style close tag end (])
					indexOfStyleTagNamePrefix = decoded.indexOf(STYLE_TAG_SUFFIX, indexOfStyleClosePrefix);
					if (indexOfStyleTagNamePrefix != -1) {
						// test this is the style we are closing
						if (!style.equals(decoded.substring(indexOfStyleClosePrefix + STYLE_TAG_CLOSE_PREFIX.length(), indexOfStyleTagNamePrefix))) {
							throw new IllegalStateException("Style open tag name doesnt match style close tag name");
						}
						char styledChar = getEntityChar(style);
						// These checks run only with assertions enabled. Without them, nothing
						// checks the glyph before its xadvance is read.
						assert font.containsCharacter(styledChar) : "No character with code " + (int) styledChar + " exists for style '" + style + "'";
						BitmapFont.Glyph glyph = font.data.getGlyph(styledChar);
						assert glyph != null;
						// the style glyph's xadvance is the char offset of the styled glyphs
						int styleHash = glyph.xadvance;

						// append styled text shifted by the offset
						String styleText = decoded.substring(indexOfStyleTagOpenPrefix + STYLE_TAG_SUFFIX.length(), indexOfStyleClosePrefix);
						for (int i = 0, n = styleText.length(); i < n; i++) {
							char styledTextChar = styleText.charAt(i);
							// Char addition wraps at 65536. For example 'a' (0x61) with an
							// xadvance of 0x1000 becomes 0x1061.
							styledTextChar += styleHash;
							out.append(styledTextChar);
						}

						// Moves the resume position past the close tag's "]".
						indexOfStyleTagNamePrefix++;
						continue;
					}
					throw new IllegalStateException("Format close sequence not found for close tag");
				}
				throw new IllegalStateException("Format close tag not found");
			}
			throw new IllegalStateException("Format close sequence not found for open tag");
		}

		// append the rest
		out.append(decoded.substring(indexOfStyleTagNamePrefix));

		return out.toString();
	}

	private static String expandEntities(String source, BitmapFont font) {
		int indexOfEntityPrefix = 0;
		int indexOfEntityNamePrefix = 0;
		StringBuilder out = new StringBuilder(source.length());

		while ((indexOfEntityPrefix = source.indexOf(ENTITY_PREFIX, indexOfEntityNamePrefix)) != -1) {
			// append text without entity
			out.append(source.substring(indexOfEntityNamePrefix, indexOfEntityPrefix));

			// The name ends at the first "}" after "${". An opened entity with no "}" throws.
			indexOfEntityNamePrefix = source.indexOf(ENTITY_SUFFIX, indexOfEntityPrefix);
			if (indexOfEntityNamePrefix != -1) {
				// replace entity
				final String entity = source.substring(indexOfEntityPrefix + ENTITY_PREFIX.length(), indexOfEntityNamePrefix);
				char entityChar = getEntityChar(entity);
				// With assertions disabled, an entity the font lacks is still emitted as its char.
				assert font.containsCharacter(entityChar) : "No character with code " + (int) entityChar + " exists for entity '" + entity + "'";
				out.append(entityChar);
			} else {
				throw new IllegalStateException("Entity close sequence not found after entity open");
			}
			// Moves the resume position past the "}".
			indexOfEntityNamePrefix++;
		}

		// append the rest
		out.append(source.substring(indexOfEntityNamePrefix));

		return out.toString();
	}

	/**
	 * First {@link #decode(String, BitmapFont)} decodes the specified <code>text</code>
	 * using the {@link Label.LabelStyle#font font} assigned at <code>LabelStyle</code> and then
	 * {@link Label#setText(CharSequence) sets} it using the appended <code>label</code>.
	 */
	public static void decodeAndSet(Label label, String text) {
		// A null text is shown as an empty label.
		String decoded = text == null ? "" : text;
		decoded = decode(decoded, label.getStyle().font);
		label.setText(decoded);
	}

}
