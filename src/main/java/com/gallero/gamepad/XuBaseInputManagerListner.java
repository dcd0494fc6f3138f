package com.gallero.gamepad;

import android.view.InputDevice;

import java.util.Vector;

/**
 * Watches the connected gamepads; subclasses call onInputDevChanged when one comes or goes.
 */
public abstract class XuBaseInputManagerListner {
	public abstract void onResume();

	public abstract void onPause();

	public abstract Vector<InputDevice> getInputDevices();

	public abstract boolean isDevExist(int devID, String name);

	public abstract void onInputDevChanged();
}
