package lorvario.common.gdx.audio.impl.unit.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractIdEntity;

/**
 * A sound played by UnitManagerSoundAdapter, one entry of SoundSettingsInfo.soundInfos.
 */
@BeanModelInfo(description = "sound to play, looked up by id")
public class SoundInfo extends AbstractIdEntity {

	private static final long serialVersionUID = 3418813915436178042L;

	@BeanModelInfo(description = "sound file identifier, defaults to id")
	public String soundId;

	@BeanModelInfo(description = "sound is not played")
	public boolean disabled;

	@BeanModelInfo(description = "sound is looped until stopped")
	public boolean loop;

	@BeanModelInfo(description = "volume [0;1]")
	public float volume = 1f;

	@BeanModelInfo(description = "number of variety files, one of them is picked at random")
	public Integer varieties;

	@BeanModelInfo(description = "index of the first variety file")
	public Integer varietiesOffset;
}
