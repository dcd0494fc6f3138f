// Stand-in support for the libGDX 0.9.6 backends (no libGDX class of this name): the Audio of the stand-in backends,
// whose music and sounds play nothing.
package com.badlogic.gdx.backends.common;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

public class SilentAudio implements Audio {
	private long soundIds;

	@Override
	public Music newMusic(FileHandle file) {
		return new Music() {
			public void play() {
			}

			public void pause() {
			}

			public void stop() {
			}

			public void setLooping(boolean isLooping) {
			}

			public void setVolume(float volume) {
			}

			public void dispose() {
			}
		};
	}

	@Override
	public Sound newSound(FileHandle file) {
		return new Sound() {
			public long play(float volume) {
				return ++soundIds;
			}

			public long loop(float volume) {
				return ++soundIds;
			}

			public void stop(long soundId) {
			}

			public void setVolume(long soundId, float volume) {
			}

			public void dispose() {
			}
		};
	}
}
