package com.gallero.gamepad;

import android.view.MotionEvent;

/**
 * A trigger axis (pMotion, a MotionEvent axis id) to be turned into the key it is paired with;
 * pKeyCode is -1 until XuGamePadsMonitor finds one.
 */
public class XuPlayerMotionEvent {
	public int pKeyCode = -1;
	public int pDevID;
	public int pSerial = -1;
	public int pMotion;

	public XuPlayerMotionEvent(MotionEvent event, int axis) {
		pDevID = event.getDeviceId();
		pMotion = axis;
	}
}
