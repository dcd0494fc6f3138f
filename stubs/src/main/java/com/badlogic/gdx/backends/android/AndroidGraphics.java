// Stand-in for libGDX 0.9.6's AndroidGraphics: the game's view on screen (a plain View, nothing is drawn), its size,
// and the frames, timed by the uptime clock.
package com.badlogic.gdx.backends.android;

import android.os.SystemClock;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.common.BackendGraphics;

public class AndroidGraphics extends BackendGraphics {
	private final View view;

	public AndroidGraphics(View view, ApplicationListener listener, AndroidInput input) {
		super(listener, input, 0, 0);
		this.view = view;
	}

	public View getView() {
		return view;
	}

	@Override
	protected long nanoTime() {
		return SystemClock.uptimeMillis() * 1000000L;
	}

	@Override
	public int getWidth() {
		return view.getWidth();
	}

	@Override
	public int getHeight() {
		return view.getHeight();
	}
}
