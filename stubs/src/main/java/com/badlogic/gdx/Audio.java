// Stand-in for libGDX 0.9.6's Audio: creates music and sounds from files.
package com.badlogic.gdx;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

public interface Audio {
	Music newMusic(FileHandle file);

	Sound newSound(FileHandle file);
}
