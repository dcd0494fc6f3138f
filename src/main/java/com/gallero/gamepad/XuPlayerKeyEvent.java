package com.gallero.gamepad;

import android.view.KeyEvent;

/**
 * A key press as seen by XuGamePadsMonitor: pKeyCode starts as the device's code and is replaced
 * by the paired mapping; pSerial is the player index, -1 when the device is no known pad.
 */
public class XuPlayerKeyEvent {
	public int pKeyCode;
	public int pDevID;
	public int pSerial = -1;

	public XuPlayerKeyEvent(KeyEvent event) {
		pKeyCode = event.getKeyCode();
		pDevID = event.getDeviceId();
	}
}
