/*
 * Turns text into a Clip by loading its Set through ClipFactory. Text such as hero>run picks clip
 * run from set hero, while text without the delimiter picks the set's first clip.
 */
package lorvario.animation.v2.impl;

import lorvario.animation.v2.Clip;
import lorvario.context.impl.annotations.Bean;
import lorvario.xstream.impl.AbstractConverter;

@Bean(singleton = true)
public class ClipConverter extends AbstractConverter<Clip> {

	public static Class<?>[] SUPPORTED_CLASSES = { Clip.class };
	ClipFactory clipFactory;

	public ClipConverter() {
		super(SUPPORTED_CLASSES);
	}

	protected ClipFactory getClipFactory() {
		if (clipFactory == null) {
			// The factory is looked up from the context on first use and kept.
			clipFactory = context.getBean(ClipFactory.class);
		}
		return clipFactory;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(String text, Class<T> propertyClass) {
		Clip clip = null;
		if (text != null) {
			try {
				if (isAssignableFrom(propertyClass, Clip.class)) {
					// 1. first - find the clipset (resource)
					// 2. clip set contain one (or no clips) => return single
					// clip or null
					int clipIndex = text.indexOf(ClipFactory.CLIPSET_NAME_DELIMITER);
					// A delimiter at index 0, or no delimiter, means the whole text names the set
					// resource.
					if (clipIndex > 0) {
						String setResource = text.substring(0, clipIndex);
						String clipResource = text
								.substring(clipIndex
										+ ClipFactory.CLIPSET_NAME_DELIMITER
												.length());
						Clip.Set set = getClipFactory().call(setResource);
						if (set.contains(clipResource)) {
							clip = set.get(clipResource);
						} else {
							// An unknown clip id in a found set is an error; the catch below wraps
							// it with the text.
							throw new IllegalArgumentException(
									"Unable to load animation clip from " + text);
						}
					} else {
						Clip.Set set = getClipFactory().call(text);
						clip = set.get(0);
					}
				} else {
					throwInvalidType(text, propertyClass);
				}
			} catch (Exception e) {
				rethrowAsRuntime("Failed instantiate animation ("
						+ propertyClass + ") from text: " + text, e);
			}
		}
		return (T) clip;
	}
}
