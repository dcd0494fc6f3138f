// Stand-in for libGDX 0.9.6's AndroidApplication: an Activity that hosts an ApplicationListener. initialize() puts a
// plain View on screen and sets up Gdx; the frames run on the main looper, one every ~16 ms while the activity is
// resumed: create() and resize() before the first frame the view has a size, then render(); pause() and resume()
// follow the activity, dispose() comes when it pauses for good.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.common.SilentAudio;

public class AndroidApplication extends Activity implements Application {
	protected AndroidGraphics graphics;
	protected AndroidInput input;
	protected AndroidFiles files;
	protected SilentAudio audio;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		public void run() {
			if (graphics.getWidth() > 0) graphics.frame();
			handler.postDelayed(this, 16);
		}
	};

	public void initialize(ApplicationListener listener, boolean useGL2IfAvailable) {
		initialize(listener, new AndroidApplicationConfiguration());
	}

	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		setContentView(createView(listener));
	}

	/** Sets up like initialize(), but leaves the view to the caller to place. */
	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		return createView(listener);
	}

	private View createView(ApplicationListener listener) {
		View view = new View(this);
		input = new AndroidInput(view);
		graphics = new AndroidGraphics(view, listener, input);
		files = new AndroidFiles(getAssets(), getFilesDir());
		audio = new SilentAudio();
		setGdx();
		return view;
	}

	private void setGdx() {
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.input = getInput();
		Gdx.files = files;
		Gdx.audio = audio;
		Gdx.gl = graphics.getGL10();
		Gdx.gl20 = null;
	}

	public Input getInput() {
		return input;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setGdx();
		graphics.resume();
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(frame);
		graphics.pause();
		if (isFinishing()) graphics.dispose();
		super.onPause();
	}

	/** Nothing here logs. */
	public void setLogLevel(int logLevel) {
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public Preferences getPreferences(String name) {
		return new AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
	}

	@Override
	public void postRunnable(Runnable runnable) {
		graphics.postRunnable(runnable);
	}

	@Override
	public void exit() {
		handler.post(this::finish);
	}
}
