// Stand-in for libGDX 0.9.6's Music: streamed music (the backends' implementations play nothing).
package com.badlogic.gdx.audio;

public interface Music {
	void play();

	void pause();

	void stop();

	void setLooping(boolean isLooping);

	void setVolume(float volume);

	void dispose();
}
