// Stand-in for libGDX's Sound: a sound effect; play/loop return the id of the playing instance (the backends'
// implementations play nothing).
package com.badlogic.gdx.audio;

public interface Sound {
	long play(float volume);

	long loop(float volume);

	void stop(long soundId);

	void setVolume(long soundId, float volume);

	void dispose();
}
