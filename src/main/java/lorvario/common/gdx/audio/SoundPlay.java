package lorvario.common.gdx.audio;

import com.badlogic.gdx.audio.Sound;

import lorvario.util.lang.pool.Poolable;

/**
 * One kept play of a sound: the sound, the instance id Sound.play/loop returned, and how it was
 * started. Pooled by GdxAudioManagerImpl.
 */
public class SoundPlay implements Poolable {

	public Sound sound;

	public long id;

	public float volume;

	public boolean loop;

	@Override
	public void reset() {
		sound = null;
		id = 0;
		volume = 0;
		loop = false;
	}

	@Override
	public String toString() {
		return "SoundPlay [sound=" + sound + ", id=" + id + ", volume=" + volume + ", loop=" + loop + "]";
	}
}
