// Stand-in for libGDX 0.9.6's AndroidInput: the touch and key events of the game's view, queued for the next frame
// (key codes are Android's). Back and menu keys go on to the activity unless caught.
package com.badlogic.gdx.backends.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.common.BackendInput;

public class AndroidInput extends BackendInput implements View.OnKeyListener, View.OnTouchListener {

	public AndroidInput(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(this);
		view.setOnTouchListener(this);
	}

	private static long now() {
		return SystemClock.uptimeMillis() * 1000000L;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !catchBack || keyCode == KeyEvent.KEYCODE_MENU && !catchMenu)
			return false;
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP)
			key(now(), action == KeyEvent.ACTION_DOWN, keyCode, (char) event.getUnicodeChar());
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++)
				touch(now(), TOUCH_DRAGGED, (int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
		} else {
			int i = event.getActionIndex();
			boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
			touch(now(), down ? TOUCH_DOWN : TOUCH_UP, (int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
		}
		return true;
	}
}
