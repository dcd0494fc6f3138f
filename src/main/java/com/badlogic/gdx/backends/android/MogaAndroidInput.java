/*
 * Adapts a MOGA controller to the libGDX Input interface. Controller buttons and analog-stick
 * motion become synthesized Android key events, which are passed to the wrapped AndroidInput's
 * onKey. Every Input query or setting goes to that same wrapped object unchanged. The stick is
 * reduced to one direction key at a time, and prevKey records the key it holds down, so that a
 * change of direction sends the old key's release before the new key's press. Connection state
 * events are reported to a WorldApi only after setWorldApi has supplied one.
 */
package com.badlogic.gdx.backends.android;

import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.cm.digger.api.world.WorldApi;

public class MogaAndroidInput implements Input, ControllerListener
{
	private Controller controller;
	/**
	 * Receives every synthesized key event and every delegated Input call, so it must be non-null
	 * before any controller callback or Input query arrives.
	 */
	public AndroidInput subinput;
	/**
	 * Passed as the source view with each synthesized key event.
	 */
	private View view;
	
	/**
	 * The key the analog stick is currently holding down, or 0 when the stick is centered or
	 * inside the dead zone; 0 means "no key" throughout this class.
	 */
	private int prevKey = 0;
	
	/**
	 * Stays null until setWorldApi is called; while it is null, connection events are only logged.
	 */
	private WorldApi worldApi;
	
	public MogaAndroidInput(Controller controller, View view, AndroidInput subinput)
	{
		this.subinput = subinput;
		this.view = view;
		this.controller = controller;
	}

	public void setWorldApi(WorldApi worldApi)
	{
		this.worldApi = worldApi;
	}
	
	@Override
	public void onKeyEvent(KeyEvent e)
	{
		// action 1 is a release
		boolean up = e.getAction() == 1;
		
		// Any action other than 1 is sent as a press. Each listed button maps to one game key,
		// with A and the four shoulder buttons all sending SPACE; key codes not listed are
		// ignored.
		switch (e.getKeyCode())
		{
			// d-pad keys are only forwarded when controller state 4 (product version) reports 1
			case KeyEvent.KEYCODE_DPAD_UP:
				if (controller.getState(4) == 1)
					sendKey(Keys.UP, up);
			break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (controller.getState(4) == 1)
					sendKey(Keys.DOWN, up);
			break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (controller.getState(4) == 1)
					sendKey(Keys.LEFT, up);
			break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (controller.getState(4) == 1)
					sendKey(Keys.RIGHT, up);
			break;
			
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_R2:
				sendKey(Keys.SPACE, up);
			break;
			case KeyEvent.KEYCODE_BUTTON_B:
				sendKey(Keys.DEL, up);
			break;
			case KeyEvent.KEYCODE_BUTTON_START:
				sendKey(Keys.H, up);
			break;
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				sendKey(Keys.P, up);
			break;
		}
		
	}
	
	@Override
	public void onMotionEvent(MotionEvent e)
	{
		// 0 means no direction, and only a deflection outside the dead zone replaces it.
		int key = 0;
		
		float fXAxis = e.getX();
		float fYAxis = e.getY();

		float fAbsX = Math.abs(fXAxis);
		float fAbsY = Math.abs(fYAxis);

		// Only the dominant axis counts, so diagonals snap to one direction, and equal magnitudes
		// fall to the vertical branch. Example: x = 0.5, y = -0.3 gives |x| > |y| and x > 0, so
		// the key is RIGHT.
		if (fAbsX > fAbsY)
		{
			// Deflections of 0.1 or less count as centered: x = 0.08, y = 0.02 leaves the key at
			// 0.
			if(fAbsX > 0.1f)
			{
				if(fXAxis > 0)
				{
					key = Keys.RIGHT;
				}
				else
				{
					key = Keys.LEFT;
				}
			}
		}
		else
		{
			if(fAbsY > 0.1f)
			{
				// Positive Y is taken as down and negative Y as up.
				if(fYAxis > 0)
				{
					key = Keys.DOWN;
				}
				else
				{
					key = Keys.UP;
				}
			}
		}
		
		// Events fire only on a change of direction, so a steadily held stick sends one press
		// rather than a stream. Moving from LEFT straight to UP sends LEFT up, then UP down;
		// returning to center sends only the release.
		if (key != prevKey)
		{
			if (prevKey != 0)
			{
				android.view.KeyEvent fake = new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, prevKey);
				subinput.onKey(view, prevKey, fake);
			}
			if (key != 0)
			{
				android.view.KeyEvent fake = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key);
				subinput.onKey(view, key, fake);
			}
			// Recorded after both events, so the next motion event compares against the key now
			// held.
			prevKey = key;
		}
		
	}
	
	/**
	 * Builds an Android KeyEvent with the matching action and the same key code, then hands it to
	 * subinput.
	 */
	private void sendKey(int keyCode, boolean up)
	{
		if (up)
		{
			android.view.KeyEvent fake = new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode);
			subinput.onKey(view, keyCode, fake);
			// Releasing the key the stick is holding clears the tracked stick direction, since
			// that key is already up.
			if (keyCode == prevKey)
				prevKey = 0;
		}
		else
		{
			android.view.KeyEvent fake = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode);
			subinput.onKey(view, keyCode, fake);
		}
	}

	
	@Override
	public void onStateEvent(StateEvent state)
	{
    	String sMsg = "MOGA STATE EVENT: " + state.getAction() + ", " + state.getState();

		// Only the connection state triggers a callback; the other known states are just named in
		// the log line.
		if(state.getState() == 1)
		{
		    sMsg += " (STATE_CONNECTION)";
		    if (worldApi != null)
		    {
		    	// controller state 4 holds the product version
		    	int maxConNum = controller.getState(4);
		    	// Maps the product version to the count passed on: 0 becomes 1, 1 becomes 2, and
		    	// anything else becomes 0. For example, a reading of 1 reports
		    	// joystickConnection(isConnected, 2).
		    	if(maxConNum == 0)
		    	{
		    		maxConNum = 1;
		    	}
		    	else if(maxConNum == 1)
		    	{
		    		maxConNum = 2;
		    	}
		    	else
		    	{
		    		maxConNum = 0;
		    	}
		    	// The connected status is read fresh from the controller, not from the event.
		    	boolean isConnected = controller.getState(1) == 1;
		    	worldApi.joystickConnection(isConnected, maxConNum);
		    }
		}
		else if(state.getState() == 2)
		{
		    sMsg += " (STATE_POWER_LOW)";
		}
		else if(state.getState() == 3)
		{
		    sMsg += " (STATE_SUPPORTED_PRODUCT_VERSION)";
		}
		else if(state.getState() == 4)
		{
		    sMsg += " (STATE_CURRENT_PRODUCT_VERSION)";
		}
		else
		{
		    sMsg += " (UNKNOWN)";
		}

		sMsg += ", action=" + state.getAction();
		System.out.println(sMsg);
	}
	
	
	/**
	 * From here on, each Input method forwards to subinput unchanged, so touch, sensors,
	 * vibration, cursor and processor handling behave exactly as on the wrapped AndroidInput.
	 */
	@Override
	public float getAccelerometerX()
	{
		return subinput.getAccelerometerX();
	}

	@Override
	public float getAccelerometerY()
	{
		return subinput.getAccelerometerY();
	}

	@Override
	public float getAccelerometerZ()
	{
		return subinput.getAccelerometerZ();
	}

	@Override
	public int getX()
	{
		return subinput.getX();
	}

	@Override
	public int getX(int pointer)
	{
		return subinput.getX(pointer);
	}

	@Override
	public int getDeltaX()
	{
		return subinput.getDeltaX();
	}

	@Override
	public int getDeltaX(int pointer)
	{
		return subinput.getDeltaX(pointer);
	}

	@Override
	public int getY()
	{
		return subinput.getY();
	}

	@Override
	public int getY(int pointer)
	{
		return subinput.getY(pointer);
	}

	@Override
	public int getDeltaY()
	{
		return subinput.getDeltaY();
	}

	@Override
	public int getDeltaY(int pointer)
	{
		return subinput.getDeltaY(pointer);
	}

	@Override
	public boolean isTouched()
	{
		return subinput.isTouched();
	}

	@Override
	public boolean justTouched()
	{
		return subinput.justTouched();
	}

	@Override
	public boolean isTouched(int pointer)
	{
		return subinput.isTouched(pointer);
	}

	@Override
	public boolean isButtonPressed(int button)
	{
		return subinput.isButtonPressed(button);
	}

	@Override
	public boolean isKeyPressed(int key)
	{
		return subinput.isKeyPressed(key);
	}

	@Override
	public void getTextInput(TextInputListener listener, String title, String text)
	{
		subinput.getTextInput(listener, title, text);
	}

	@Override
	public void getPlaceholderTextInput(TextInputListener listener, String title, String placeholder)
	{
		subinput.getPlaceholderTextInput(listener, title, placeholder);
	}

	@Override
	public void setOnscreenKeyboardVisible(boolean visible)
	{
		subinput.setOnscreenKeyboardVisible(visible);
	}

	@Override
	public void vibrate(int milliseconds)
	{
		subinput.vibrate(milliseconds);
	}

	@Override
	public void vibrate(long[] pattern, int repeat)
	{
		subinput.vibrate(pattern, repeat);
	}

	@Override
	public void cancelVibrate()
	{
		subinput.cancelVibrate();
	}

	@Override
	public float getAzimuth()
	{
		return subinput.getAzimuth();
	}

	@Override
	public float getPitch()
	{
		return subinput.getPitch();
	}

	@Override
	public float getRoll()
	{
		return subinput.getRoll();
	}

	@Override
	public void getRotationMatrix(float[] matrix)
	{
		subinput.getRotationMatrix(matrix);
	}

	@Override
	public long getCurrentEventTime()
	{
		return subinput.getCurrentEventTime();
	}

	@Override
	public void setCatchBackKey(boolean catchBack)
	{
		subinput.setCatchBackKey(catchBack);
	}

	@Override
	public void setCatchMenuKey(boolean catchMenu)
	{
		subinput.setCatchMenuKey(catchMenu);
	}

	@Override
	public void setInputProcessor(InputProcessor processor)
	{
		// This is also the processor that the synthesized controller keys reach, since they enter
		// through subinput.onKey.
		subinput.setInputProcessor(processor);
	}

	@Override
	public InputProcessor getInputProcessor()
	{
		return subinput.getInputProcessor();
	}

	@Override
	public boolean isPeripheralAvailable(Peripheral peripheral)
	{
		return subinput.isPeripheralAvailable(peripheral);
	}

	@Override
	public int getRotation()
	{
		return subinput.getRotation();
	}

	@Override
	public Orientation getNativeOrientation()
	{
		return subinput.getNativeOrientation();
	}

	@Override
	public void setCursorCatched(boolean catched)
	{
		subinput.setCursorCatched(catched);
	}

	@Override
	public boolean isCursorCatched()
	{
		return subinput.isCursorCatched();
	}

	@Override
	public void setCursorPosition(int x, int y)
	{
		subinput.setCursorPosition(x, y);
	}


	
	
	
}
