// Stand-in for libGDX 0.9.6's Graphics: surface size, frame timing and the GL context.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL10;

public interface Graphics {
	int getFramesPerSecond();

	int getWidth();

	int getHeight();

	/** Seconds since the last frame. */
	float getDeltaTime();

	GL10 getGL10();
}
