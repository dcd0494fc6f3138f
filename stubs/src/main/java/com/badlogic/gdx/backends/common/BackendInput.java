// Stand-in support for the libGDX 0.9.6 backends (no libGDX class of this name): the Input of the stand-in backends.
// Touch and key events are queued as they come and handed to the input processor when the next frame starts; there
// are no sensors, no on-screen keyboard and no vibrator.
package com.badlogic.gdx.backends.common;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.HashSet;

public class BackendInput implements Input {
	protected static final int TOUCH_DOWN = 0, TOUCH_UP = 1, TOUCH_DRAGGED = 2;

	protected InputProcessor processor;
	protected boolean catchBack, catchMenu;
	private final ArrayList<Runnable> events = new ArrayList<Runnable>();
	private final int[] x = new int[20], y = new int[20], deltaX = new int[20], deltaY = new int[20];
	private final boolean[] touched = new boolean[20];
	private final HashSet<Integer> keys = new HashSet<Integer>();
	private boolean justTouched;
	private long eventTime;

	/** Queues an event that happened at the given time (nanoseconds) for the next frame. */
	protected synchronized void queue(long time, Runnable event) {
		events.add(() -> {
			eventTime = time;
			event.run();
		});
	}

	protected void touch(long time, int type, int px, int py, int pointer) {
		queue(time, () -> {
			deltaX[pointer] = type == TOUCH_DOWN ? 0 : px - x[pointer];
			deltaY[pointer] = type == TOUCH_DOWN ? 0 : py - y[pointer];
			x[pointer] = px;
			y[pointer] = py;
			touched[pointer] = type != TOUCH_UP;
			justTouched |= type == TOUCH_DOWN;
			if (processor == null) return;
			if (type == TOUCH_DOWN) processor.touchDown(px, py, pointer, 0);
			else if (type == TOUCH_UP) processor.touchUp(px, py, pointer, 0);
			else processor.touchDragged(px, py, pointer);
		});
	}

	/** A key going down (then also typed, if it gives a character) or up. */
	protected void key(long time, boolean down, int keyCode, char character) {
		queue(time, () -> {
			if (down) keys.add(keyCode);
			else keys.remove(keyCode);
			if (processor == null) return;
			if (!down) {
				processor.keyUp(keyCode);
				return;
			}
			processor.keyDown(keyCode);
			if (character != 0) processor.keyTyped(character);
		});
	}

	/** Hands the queued events to the processor; called at the start of a frame. */
	public void processEvents() {
		Runnable[] queued;
		synchronized (this) {
			queued = events.toArray(new Runnable[events.size()]);
			events.clear();
		}
		justTouched = false;
		for (Runnable event : queued)
			event.run();
	}

	@Override
	public float getAccelerometerX() {
		return 0;
	}

	@Override
	public float getAccelerometerY() {
		return 0;
	}

	@Override
	public float getAccelerometerZ() {
		return 0;
	}

	@Override
	public int getX() {
		return x[0];
	}

	@Override
	public int getX(int pointer) {
		return x[pointer];
	}

	@Override
	public int getDeltaX() {
		return deltaX[0];
	}

	@Override
	public int getDeltaX(int pointer) {
		return deltaX[pointer];
	}

	@Override
	public int getY() {
		return y[0];
	}

	@Override
	public int getY(int pointer) {
		return y[pointer];
	}

	@Override
	public int getDeltaY() {
		return deltaY[0];
	}

	@Override
	public int getDeltaY(int pointer) {
		return deltaY[pointer];
	}

	@Override
	public boolean isTouched() {
		for (boolean t : touched)
			if (t) return true;
		return false;
	}

	@Override
	public boolean justTouched() {
		return justTouched;
	}

	@Override
	public boolean isTouched(int pointer) {
		return touched[pointer];
	}

	@Override
	public boolean isButtonPressed(int button) {
		return isTouched();
	}

	@Override
	public boolean isKeyPressed(int key) {
		return keys.contains(key);
	}

	@Override
	public void getTextInput(TextInputListener listener, String title, String text) {
	}

	@Override
	public void getPlaceholderTextInput(TextInputListener listener, String title, String placeholder) {
	}

	@Override
	public void setOnscreenKeyboardVisible(boolean visible) {
	}

	@Override
	public void vibrate(int milliseconds) {
	}

	@Override
	public void vibrate(long[] pattern, int repeat) {
	}

	@Override
	public void cancelVibrate() {
	}

	@Override
	public float getAzimuth() {
		return 0;
	}

	@Override
	public float getPitch() {
		return 0;
	}

	@Override
	public float getRoll() {
		return 0;
	}

	@Override
	public void getRotationMatrix(float[] matrix) {
	}

	@Override
	public long getCurrentEventTime() {
		return eventTime;
	}

	@Override
	public void setCatchBackKey(boolean catchBack) {
		this.catchBack = catchBack;
	}

	@Override
	public void setCatchMenuKey(boolean catchMenu) {
		this.catchMenu = catchMenu;
	}

	@Override
	public void setInputProcessor(InputProcessor processor) {
		this.processor = processor;
	}

	@Override
	public InputProcessor getInputProcessor() {
		return processor;
	}

	@Override
	public boolean isPeripheralAvailable(Peripheral peripheral) {
		return false;
	}

	@Override
	public int getRotation() {
		return 0;
	}

	@Override
	public Orientation getNativeOrientation() {
		return Orientation.Landscape;
	}

	@Override
	public void setCursorCatched(boolean catched) {
	}

	@Override
	public boolean isCursorCatched() {
		return false;
	}

	@Override
	public void setCursorPosition(int x, int y) {
	}
}
