/*
 * formatKey turns an object's string form into a texture region name: underscores become hyphens,
 * the result is optionally lower-cased, regex replacements from replaceCsv run in order, and the
 * result replaces "${key}" in pattern. The name goes to gdxFactory.getTextureRegion, so a pattern
 * may use the "atlas>region" form. init must have parsed replaceCsv before createBean is used.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import lorvario.common.gdx.GdxFactory;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.IBeanFactory;
import lorvario.util.lang.bean.impl.GenericBean;

/**
 * Creates a TextureRegion for an object by formatting its string form into a region name.
 */
@Bean
public class TextureRegionFactory<T> extends GenericBean implements IBeanFactory<TextureRegion, T> {

	/**
	 * Marks an empty replacement in replaceCsv.
	 */
	static final String EMPTY_STRING = "{empty}";

	/**
	 * Quoted so "${key}" in pattern is matched literally, not as a regex.
	 */
	static final String KEY_PATTERN = Pattern.quote("${key}");

	@Autowired
	public GdxFactory gdxFactory;

	public boolean lowerCaseKey;

	public String pattern;

	public String replaceCsv;

	public List<String> replaceRegexList;

	public List<String> replaceReplacementList;

	@Override
	public void init() {
		super.init();
		if (replaceCsv != null) {
			final String[] tokens = StringHelper.tokens(replaceCsv);
			// Tokens alternate regex and replacement, so they are read in pairs.
			final int n = tokens.length / 2;

			replaceRegexList = new ArrayList<String>(n);
			replaceReplacementList = new ArrayList<String>(n);

			for (int i = 0; i < tokens.length; i += 2) {
				replaceRegexList.add(tokens[i]);

				replaceReplacementList.add(
						EMPTY_STRING.equals(tokens[i + 1]) ? "" : tokens[i + 1]);
			}

		}
	}

	@Override
	public TextureRegion createBean(T element) {
		String key = keyOf(element);

		TextureRegion region = gdxFactory.getTextureRegion(key);

		return region;
	}

	protected String keyOf(T element) {
		return formatKey(element.toString());
	}

	protected String formatKey(String key) {
		// Example: "FIRE_SWORD" with lowerCaseKey set, no replacements and pattern "items>${key}"
		// gives "fire-sword" and then "items>fire-sword".
		String s = key.replace('_', '-');
		if (lowerCaseKey) {
			s = s.toLowerCase(Locale.ENGLISH);
		}

		if (replaceRegexList != null) {
			for (int i = 0, n = replaceRegexList.size(); i < n; i++) {
				s = s.replaceAll(replaceRegexList.get(i), replaceReplacementList.get(i));
			}
		}

		return pattern.replaceAll(KEY_PATTERN, s);
	}

}
