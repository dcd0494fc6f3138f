package lorvario.common.gdx.audio;

import com.badlogic.gdx.audio.Sound;

import lorvario.util.lang.bean.IBean;
import lorvario.util.lang.event.EventHelper;
import lorvario.util.lang.registry.Registry;

/**
 * Facade for sound effects and one music track; volumes run from MIN_VOLUME to MAX_VOLUME.
 */
public interface GdxAudioManager extends IBean {

	interface Listener {
		/**
		 * Called once per sound id, when that sound is first loaded.
		 */
		void soundLoaded(Sound sound, String id);
	}

	enum Event {
		SOUNDS_MUTE_CHANGED,
		MUSIC_MUTE_CHANGED,
	}

	float MIN_VOLUME = 0;
	float MAX_VOLUME = 1;

	String EVENT_PREFIX = EventHelper.getEventPrefix(GdxAudioManager.class);
	String EVENT_SOUNDS_MUTE_CHANGED = EVENT_PREFIX + "EVENT_SOUNDS_MUTE_CHANGED";
	String EVENT_MUSIC_MUTE_CHANGED = EVENT_PREFIX + "EVENT_MUSIC_MUTE_CHANGED";

	void setMuteSounds(boolean mute);

	boolean isMuteSounds();

	void setMuteMusic(boolean mute);

	boolean isMuteMusic();

	SoundPlay playSound(String id);

	SoundPlay playSound(String id, float volume);

	/**
	 * plays sound and keeps the play instance, call {@link #stopSound(SoundPlay)} to stop
	 *
	 * @param id sound to play
	 * @return play instance, null if sounds are muted
	 */
	SoundPlay playSoundResult(String id);

	/**
	 * Returns a kept play instance, or null when sounds are muted; it loops until passed to
	 * stopSound.
	 */
	SoundPlay loopSound(String id);

	SoundPlay loopSound(String id, float volume);


	void stopSound(SoundPlay soundPlay);

	/** loads the sound if it is not loaded yet */
	Sound loadSound(String id);

	/** Plays music once, fading out the current track. */
	void playMusic(String id);

	/** Loops music, fading out the current track. */
	void loopMusic(String id);

	void stopMusic();

	void fadeMusicVolume(float from, float to, float time);

	float getSoundsVolume();

	void setSoundsVolume(float volume);

	float getMusicVolume();

	void setMusicVolume(float volume);

	/**
	 * Affects only kept plays (loops and playSoundResult); resumeSounds restarts them from the
	 * beginning.
	 */
	void pauseSounds();

	void resumeSounds();

	String getMusicId();

	Registry<Listener> listeners();

}
