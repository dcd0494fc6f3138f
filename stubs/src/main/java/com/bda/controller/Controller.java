// Stand-in for the MOGA controller SDK's Controller (com.bda.controller, a device service): no controller is ever
// connected, so every state reads 0 (disconnected) and no event is ever sent to the listener.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public boolean init() {
		return false;
	}

	public int getState(int state) {
		return 0;
	}

	public void setListener(ControllerListener listener, Handler handler) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void exit() {
	}
}
