/*
 * Holds the root sound settings as a bean-model entity; UnitManagerSoundAdapter.init indexes
 * soundInfos by id, so each id there should be unique.
 */
package lorvario.common.gdx.audio.impl.unit.info;

import java.util.ArrayList;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "sound root settings")
public class SoundSettingsInfo extends AbstractEntity {

	private static final long serialVersionUID = -7850992270294849882L;

	@BeanModelInfo(description = "sound to play on button click")
	public String buttonClickSoundId;

	@BeanModelInfo(description = "default music identifier to play on every screen")
	public String defaultMusicId;

	@BeanModelInfo(description = "sound to play on locked component click")
	public String lockedComponentClickSoundId;

	@BeanModelInfo(description = "sound to play on popup hide")
	public String popupHideSoundId;

	@BeanModelInfo(description = "sound to play on popup show")
	public String popupShowSoundId;

	@BeanModelInfo(description = "sounds to play when UnitManagerSoundEvent triggered")
	public ArrayList<SoundInfo> soundInfos;

	/**
	 * Fade durations are in seconds, both defaulting to one second.
	 */
	@BeanModelInfo(description = "music fade out duration (sec)")
	public float musicFadeOutDuration = 1f;

	@BeanModelInfo(description = "music fade in duration (sec)")
	public float musicFadeInDuration = 1f;

	@BeanModelInfo(description = "max number of same sounds to play simultaneously")
	public int maxSameSoundsPlay = 2;
	
	/**
	 * A file's duration is its byte length divided by this value, so with 10240 a 20480-byte file
	 * lasts 2 seconds and a 5120-byte file lasts 0.5 seconds.
	 */
	@BeanModelInfo(description = "divider used to calculate sound duration (sec) out from file length (bytes) using formula: duration = length / soundLengthDurationDivider. For example, 1 second ogg mono/96kpbs file length is about 10k, thus divider for that is 10240")
	public float soundLengthDurationDivider = 10240;
	
	/**
	 * Fallback duration in seconds, used when the length-based estimate cannot be made.
	 */
	@BeanModelInfo(description = "Default duration to use for loaded sound if unable to calculate (i.e. due to missing assets index file")
	public float soundDefaultDuration = 0.5f;
}
