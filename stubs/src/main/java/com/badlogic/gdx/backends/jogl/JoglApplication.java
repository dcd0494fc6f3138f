// Stand-in for libGDX 0.9.6's desktop JoglApplication (the backend lorvario's GdxMain creates by default): no window
// and no renderer; the frames run on a thread of their own, one every ~16 ms until exit(): create() and resize()
// before the first, then render(); pause() and dispose() after the last. Internal files are found relative to the
// working directory or else on the class path; preferences are kept in ~/.prefs.
package com.badlogic.gdx.backends.jogl;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.common.BackendFiles;
import com.badlogic.gdx.backends.common.BackendGraphics;
import com.badlogic.gdx.backends.common.BackendInput;
import com.badlogic.gdx.backends.common.SilentAudio;

public class JoglApplication implements Application {
	private final BackendGraphics graphics;
	private volatile boolean running = true;

	public JoglApplication(ApplicationListener listener, String title, int width, int height, boolean useGL2) {
		BackendInput input = new BackendInput();
		graphics = new BackendGraphics(listener, input, width, height);
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.files = new BackendFiles();
		Gdx.audio = new SilentAudio();
		Gdx.gl = graphics.getGL10();
		Gdx.gl20 = null;
		new Thread(() -> {
			try {
				while (running) {
					Thread.sleep(16);
					graphics.frame();
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			graphics.pause();
			graphics.dispose();
		}, title).start();
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Desktop;
	}

	@Override
	public Preferences getPreferences(String name) {
		return new JoglPreferences(name);
	}

	@Override
	public void postRunnable(Runnable runnable) {
		graphics.postRunnable(runnable);
	}

	@Override
	public void exit() {
		running = false;
	}
}
