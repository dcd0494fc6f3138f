/*
 * Persisted audio preferences: mute flags and volumes for sounds and music, starting unmuted at
 * full volume 1, with each volume marked for the range 0 to 1.
 */
package lorvario.common.gdx.audio.impl;

import lorvario.beanmodel.BeanPropertyInfo;
import lorvario.util.lang.AbstractEntity;

public class GdxAudioSettings extends AbstractEntity {

	private static final long serialVersionUID = 5419412648055294380L;

	public static final float INITIAL_VOLUME_LEVEL = 1f;

	public boolean muteSounds;
	public boolean muteMusic;

	@BeanPropertyInfo(min = 0f, max = 1f)
	public float soundsVolume = INITIAL_VOLUME_LEVEL;

	@BeanPropertyInfo(min = 0f, max = 1f)
	public float musicVolume = INITIAL_VOLUME_LEVEL;

}
