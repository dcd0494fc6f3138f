/*
 * Implements the audio manager on libGDX. Short sounds load lazily into a cache keyed by id, and
 * each play goes one of two ways. A plain play is dropped once too many plays of the same sound
 * are still running. A kept play takes a pooled SoundPlay handle and tracks it in a list for stop,
 * pause and resume. Music runs through a command manager on the game clock: each track change
 * queues a fade-out of the shared music field and then a fade-in that opens the new track into it.
 * Volumes and mute flags live in a settings entity that init loads from preferences and destroy
 * saves, so init must run before any play call.
 */
package lorvario.common.gdx.audio.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;

import lorvario.common.gdx.AssetHelper;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.audio.SoundPlay;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.common.gdx.impl.GdxFactoryImpl;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.CyclicFloatBuffer;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.arraymap.ArrayMap;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.time.Command;
import lorvario.util.time.CommandManager;
import lorvario.util.time.Time;
import lorvario.util.time.TimeLog;
import lorvario.util.time.impl.CommandManagerImpl;

public class GdxAudioManagerImpl extends GenericBean implements GdxAudioManager {

	/**
	 * Fades the current track from the stored music volume down to silence over the configured
	 * fade-out duration, then stops, disposes and clears it; with no track it finishes at once.
	 */
	class MusicFadeOutCommand extends Command.Temporal {

		public MusicFadeOutCommand() {
			super(soundSettingsInfo.musicFadeOutDuration);
		};

		@Override
		public void start(Time time) {
			super.start(time);
		};

		@Override
		protected void onProgress(float progress) {
			if (music == null) {
				finish();
			} else {
				// Linear ramp: with music volume 0.8, progress 0.25 gives 0.6 and progress 1 gives
				// 0.
				float vol = settings.musicVolume * (1 - progress);
				music.setVolume(vol);
				if (isFinished()) {
					music.stop();
					music.dispose();
					music = null;
				}
			}
		}
	}

	/**
	 * Opens and starts the given track at volume 0, then raises it toward the stored music volume
	 * over the fade-in duration; start asserts that the previous track was already cleared.
	 */
	class MusicFadeInCommand extends Command.Temporal {
		String musicId;
		boolean loop;

		public MusicFadeInCommand(String musicId, boolean loop) {
			super(soundSettingsInfo.musicFadeInDuration);
			assert musicId != null;
			this.musicId = musicId;
			this.loop = loop;
		};

		@Override
		public void start(Time time) {
			assert music == null;
			assert musicId != null;

			super.start(time);
			// The file name is the id plus the music extension, so "menu" gives "menu.ogg",
			// resolved with the "music/" prefix.
			FileHandle file = GdxFactoryImpl.getFileHandle(musicId + musicFileExtension, musicFilePrefix);
			try {
				music = Gdx.audio.newMusic(file);
				music.setLooping(loop);
				music.setVolume(0);
				music.play();
			} catch (Exception e) {
				// If opening the track throws, music stays null and onProgress finishes the
				// command; failures that are not ignored are passed on to
				// LangHelper.handleRuntime.
				Throwable ex = LangHelper.getRootCause(e);
				// errors mentioning /data/hdmi_setting are ignored
				if (ex.getMessage() == null || ex.getMessage().indexOf("/data/hdmi_setting") == -1) {
					LangHelper.handleRuntime(e);
				}
			}
		};

		@Override
		protected void onProgress(float progress) {
			assert musicId != null;
			if (music == null) {
				finish();
				return;
			}
			// With music volume 0.8, progress 0.5 gives 0.4.
			float vol = settings.musicVolume * progress;
			music.setVolume(vol);
		}
	}

	/**
	 * One cached sound: its loaded Sound, an estimated duration and a ring of expected end times
	 * sized by maxSameSoundsPlay, which reads soundSettingsInfo, so entries can only be built
	 * after init.
	 */
	class SoundEntry {
		String id;
		AssetHelper.AssetFileInfo assetInfo;
		Sound sound;

		float duration;
		CyclicFloatBuffer playTimes = new CyclicFloatBuffer(soundSettingsInfo.maxSameSoundsPlay);

		/**
		 * Walks stored end times from index 0 and stops at the first one that is not in the
		 * future; end times 5.2, 4.9 and 3.0 at time 4.0 give 2.
		 */
		public int countRecentPlays() {
			float now = game.time().getTime();
			int n = playTimes.size();
			int r = 0;
			for (int i = 0; i < n; i++) {
				float time = playTimes.get(i);
				if (time > now) {
					r++;
				}
				else {
					break;
				}
			}
			return r;
		}

		public void recordPlay() {
			// Stores when this play should end: current game time plus the estimated duration.
			playTimes.add(game.time().getTime() + duration);
		}

	}

	@Autowired
	public GdxContextGame game;
	@Autowired
	public PreferencesApi preferencesApi;
	@Autowired
	public InfoApi infoApi;
	@Autowired
	public Pool<SoundPlay> soundPlayPool;

	@Info
	public SoundSettingsInfo soundSettingsInfo;

	@Preferences
	public GdxAudioSettings settings;

	/**
	 * The single current track, shared by both fade commands and fadeMusicVolume; null when none
	 * is open.
	 */
	Music music;
	CommandManager musicCommandManager;

	Registry<Listener> listeners = new RegistryImpl<Listener>();

	ArrayList<SoundPlay> soundPlayList = new ArrayList<SoundPlay>();

	/**
	 * The requested track and its loop flag are kept even while music is muted, so setMusicVolume
	 * can start it later.
	 */
	String musicId;
	boolean musicLoop;

	public String soundFilePrefix = "sounds/";
	public String soundFileExtension = ".ogg";
	public String musicFilePrefix = "music/";
	public String musicFileExtension = ".ogg";

	/**
	 * Optional mapping from sound id to file handle; when absent, or when it returns null, the
	 * prefix and extension fields decide the file. init builds it reflectively from the named
	 * class if one is set.
	 */
	public Callable.CRP<FileHandle, String> soundFileHandleFactory;
	public String soundFileHandleFactoryClassName =
			System.getProperty("gdxAudioManager.soundFileHandleFactoryClassName");

	ArrayMap<String, SoundEntry> sounds = new ArrayMap(String.class, SoundEntry.class, false, 128);

	@Override
	public void init() {
		// The music commands tick on the game clock.
		musicCommandManager = new CommandManagerImpl(game.time());
		// With nothing stored, defaults apply: both volumes at 1 and nothing muted.
		settings = preferencesApi.loadEntity(GdxAudioSettings.class);
		if (settings == null) {
			settings = new GdxAudioSettings();
		}
		// Assigned before anything creates a SoundEntry or a fade command, since both read it.
		soundSettingsInfo = infoApi.getInfo(SoundSettingsInfo.class);
		if (soundFileHandleFactory == null && !StringHelper.isEmpty(soundFileHandleFactoryClassName)) {
			soundFileHandleFactory = ReflectHelper.newInstance(Callable.CRP.class,
					soundFileHandleFactoryClassName);
		}
		super.init();
	}

	@Override
	public void destroy() {
		stopMusic();
		// Disposes every cached Sound before clearing the cache.
		int n = sounds.size;
		for (int i = 0; i < n; i++) {
			SoundEntry soundEntry = sounds.values[i];
			soundEntry.sound.dispose();
		}
		sounds.clear();

		preferencesApi.saveEntity(settings);

		super.destroy();
	}

	@Override
	public void setMuteSounds(boolean muteSounds) {
		// XOR makes this act only on a real change, so repeated calls fire no duplicate events.
		if (settings.muteSounds ^ muteSounds) {
			settings.muteSounds = muteSounds;
			fireEvent(GdxAudioManager.EVENT_SOUNDS_MUTE_CHANGED);
		}
	}

	@Override
	public boolean isMuteSounds() {
		return settings.muteSounds;
	}

	@Override
	public void setMuteMusic(boolean muteMusic) {
		if (settings.muteMusic ^ muteMusic) {
			settings.muteMusic = muteMusic;
			// The open track is paused or resumed in place; while muted, playMusicInternal queues
			// no new track.
			if (music != null) {
				if (muteMusic) {
					music.pause();
				} else {
					music.play();
				}
			}
			fireEvent(GdxAudioManager.EVENT_MUSIC_MUTE_CHANGED);
		}
	}

	@Override
	public boolean isMuteMusic() {
		return settings.muteMusic;
	}

	/**
	 * Returns a handle only for kept plays; with sounds muted nothing is loaded or played and null
	 * comes back.
	 */
	protected SoundPlay playSoundInternal(String id, boolean loop, float volume, boolean keepPlay) {
		SoundPlay p = null;
		if (!isMuteSounds()) {
			SoundEntry se = getSoundEntry(id);
			if (keepPlay) {
				p = soundPlayPool.get();
				soundPlayList.add(p);
				p.sound = se.sound;
				p.volume = volume;
				p.loop = loop;
				startSound(p);
			} else {
				// cap simultaneous plays of the same sound
				if (se.countRecentPlays() < soundSettingsInfo.maxSameSoundsPlay) {
					// Effective volume is the sounds volume times the call volume, e.g. 0.5 × 0.8
					// = 0.4; dropped plays are not recorded.
					se.sound.play(settings.soundsVolume * volume);
					se.recordPlay();
				}
			}
		}
		return p;
	}

	private void startSound(SoundPlay p) {
		float vol = settings.soundsVolume * p.volume;
		// The instance id from libGDX is what stopSound and pauseSounds later use to stop this
		// exact play.
		p.id = p.loop ? p.sound.loop(vol) : p.sound.play(vol);
	}

	@Override
	public SoundPlay playSound(String id, float volume) {
		return playSoundInternal(id, false, volume, false);
	}

	@Override
	public SoundPlay playSound(String id) {
		return playSoundInternal(id, false, 1, false);
	}

	@Override
	public SoundPlay loopSound(String id) {
		return loopSound(id, 1f);
	}

	@Override
	public SoundPlay loopSound(String id, float volume) {
		return playSoundInternal(id, true, volume, true);
	}

	@Override
	public SoundPlay playSoundResult(String id) {
		return playSoundInternal(id, false, 1, true);
	}

	@Override
	public void stopSound(SoundPlay soundPlay) {
		// The handle must be a non-null one from loopSound or playSoundResult and not yet stopped;
		// after this it is reset and back in the pool, so the caller must drop it.
		assert soundPlayList.contains(soundPlay);
		soundPlayList.remove(soundPlay);
		soundPlay.sound.stop(soundPlay.id);
		soundPlay.reset();
		soundPlayPool.put(soundPlay);
	}

	@Override
	public Sound loadSound(String id) {
		SoundEntry e = sounds.get(id);
		Sound r;

		// A cached id returns the existing Sound without reloading or notifying listeners.
		if (e != null) {
			return e.sound;
		}

		if (TimeLog.enabled()) {
			TimeLog.begin("loadSound: " + id);
		}

		FileHandle fh = null;
		if (soundFileHandleFactory != null) {
			fh = soundFileHandleFactory.call(id);
		}
		if (fh == null) {
			fh = GdxFactoryImpl.getFileHandle(resolveSoundFile(id), soundFilePrefix);
		}

		assert fh != null;
		e = new SoundEntry();
		e.id = id;
		e.sound = Gdx.audio.newSound(fh);
		e.assetInfo = AssetHelper.getInstance().findAssetFileInfo(fh);
		// Duration is the asset length divided by the configured divider, e.g. 40000 / 20000 = 2.
		if (e.assetInfo != null) {
			// estimate sound duration from file length
			e.duration = e.assetInfo.length / soundSettingsInfo.soundLengthDurationDivider;
		} else {
			// fall back to the default duration
			e.duration = soundSettingsInfo.soundDefaultDuration;
		}
		sounds.put(id, e);

		// Listeners hear about each id only on its first load.
		for (Listener l : listeners) {
			l.soundLoaded(e.sound, id);
		}

		if (TimeLog.enabled()) {
			TimeLog.end();
		}

		r = e.sound;
		return r;
	}

	private String resolveSoundFile(String id) {
		// An id without a dot gets the default extension: "click" becomes "click.ogg", while
		// "click.wav" is kept as is.
		return id.indexOf('.') == -1 ? id + soundFileExtension : id;
	}

	/** gets or loads if needed */
	protected SoundEntry getSoundEntry(String id) {
		SoundEntry r = sounds.get(id);
		if (r == null) {
			// loadSound stores the new entry in the cache, so the second lookup finds it.
			loadSound(id);
			r = sounds.get(id);
		}
		return r;
	}

	@Override
	public void playMusic(String id) {
		playMusicInternal(id, false);
	}

	@Override
	public void loopMusic(String id) {
		playMusicInternal(id, true);
	}

	/**
	 * Must run on the libGDX thread. Pending fade-ins are dropped first, so only the latest
	 * request fades in after the current track fades out.
	 */
	void playMusicInternal(String id, boolean loop) {
		assert GdxHelper.isGdxThread();
		assert id != null;
		musicId = id;
		musicLoop = loop;
		if (!isMuteMusic()) {
			musicCommandManager.removeCommands(MusicFadeInCommand.class);
			musicCommandManager.addCommand(new MusicFadeOutCommand());
			musicCommandManager.addCommand(new MusicFadeInCommand(id, loop));
		}
	}

	@Override
	public void stopMusic() {
		// Clearing the id keeps setMusicVolume from restarting music; all pending fades are
		// dropped before the final fade-out is queued.
		musicId = null;
		musicCommandManager.commands().removeAll();
		musicCommandManager.addCommand(new MusicFadeOutCommand());
	}

	@Override
	public float getSoundsVolume() {
		return settings.soundsVolume;
	}

	@Override
	public void setSoundsVolume(float volume) {
		// Only stored; it applies to later plays and to resumed handles, not to plays already
		// running.
		settings.soundsVolume = volume;
	}

	@Override
	public float getMusicVolume() {
		return settings.musicVolume;
	}

	@Override
	public void setMusicVolume(float volume) {
		settings.musicVolume = volume;
		if (music != null) {
			// With a track open the volume changes at once; with none but a remembered id, the
			// track is started again with a fade.
			music.setVolume(settings.musicVolume);
		} else if (musicId != null) {
			playMusicInternal(musicId, musicLoop);
		}
	}

	@Override
	public void pauseSounds() {
		for (SoundPlay p : soundPlayList) {
			// Stops each kept play but leaves it in the list, so resumeSounds can start it again
			// under a new instance id.
			p.sound.stop(p.id);
		}
	}

	@Override
	public void resumeSounds() {
		for (SoundPlay p : soundPlayList) {
			startSound(p);
		}
	}

	@Override
	public String getMusicId() {
		return musicId;
	}

	@Override
	public void fadeMusicVolume(final float from, final float to, final float time) {
		// Does nothing while music is muted or no track is open. The listener stops as soon as
		// another track replaces the captured one. When elapsed reaches time it sets exactly `to`;
		// from 1 to 0 over 2 s, at 0.5 s the volume is 0.75.
		if (!isMuteMusic() && music != null) {
			final Music fadedMusic = music;

			Time.Listener.Adapter fade = new Time.Listener.Adapter() {

				float elapsed = 0;

				@Override
				public void update(Time t) {
					if (music != fadedMusic) {
						t.listeners().remove(this);
						return;
					}
					elapsed += t.getDt();
					if (elapsed >= time) {
						music.setVolume(to);
						t.listeners().remove(this);
					} else {
						float vol = from + (to - from) * elapsed / time;
						music.setVolume(vol);
					}
				}
			};
			game.time().listeners().add(fade);
		}
	}

	@Override
	public Registry<GdxAudioManager.Listener> listeners() {
		return listeners;
	}

}
