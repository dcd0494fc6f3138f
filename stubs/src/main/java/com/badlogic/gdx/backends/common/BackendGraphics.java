// Stand-in support for the libGDX 0.9.6 backends (no libGDX class of this name): the Graphics of the stand-in
// backends and their frame, which drives the ApplicationListener. There is no renderer: the GL context does nothing.
package com.badlogic.gdx.backends.common;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL10;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class BackendGraphics implements Graphics {
	/** Does nothing; every call answers 0, false or null. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				Class<?> t = method.getReturnType();
				if (t == boolean.class) return false;
				if (t == float.class) return 0f;
				if (t == long.class) return 0L;
				return t == int.class ? (Object) 0 : null;
			});

	protected final ApplicationListener listener;
	protected final BackendInput input;
	protected int width, height;
	private final ArrayList<Runnable> runnables = new ArrayList<Runnable>();
	private boolean created;
	private int shownWidth = -1, shownHeight = -1, frames, fps;
	private long lastTime, fpsTime;
	private float deltaTime;

	public BackendGraphics(ApplicationListener listener, BackendInput input, int width, int height) {
		this.listener = listener;
		this.input = input;
		this.width = width;
		this.height = height;
	}

	/** The clock of the frames, in nanoseconds. */
	protected long nanoTime() {
		return System.nanoTime();
	}

	public synchronized void postRunnable(Runnable runnable) {
		runnables.add(runnable);
	}

	/**
	 * One frame: create() before the first, resize() when the size changed, then the runnables posted before this
	 * frame, the queued input and render().
	 */
	public void frame() {
		long now = nanoTime();
		deltaTime = lastTime == 0 ? 0 : (now - lastTime) / 1e9f;
		lastTime = now;
		if (now - fpsTime >= 1000000000L) {
			fps = frames;
			frames = 0;
			fpsTime = now;
		}
		frames++;
		if (!created) {
			listener.create();
			created = true;
		}
		if (getWidth() != shownWidth || getHeight() != shownHeight)
			listener.resize(shownWidth = getWidth(), shownHeight = getHeight());
		Runnable[] posted;
		synchronized (this) {
			posted = runnables.toArray(new Runnable[runnables.size()]);
			runnables.clear();
		}
		for (Runnable r : posted)
			r.run();
		input.processEvents();
		listener.render();
	}

	public void pause() {
		if (created) listener.pause();
	}

	/** The time spent paused does not count into the next frame's delta time. */
	public void resume() {
		lastTime = 0;
		if (created) listener.resume();
	}

	public void dispose() {
		if (created) listener.dispose();
	}

	@Override
	public int getFramesPerSecond() {
		return fps;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public float getDeltaTime() {
		return deltaTime;
	}

	@Override
	public GL10 getGL10() {
		return GL;
	}
}
