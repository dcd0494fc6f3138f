package com.gallero.gamepad;

import java.util.ArrayList;

/**
 * Told by XuGamePadsMonitor whenever the list of connected pads is rebuilt.
 */
public interface XuGamePadsListener {
	void onGamePadsChange(ArrayList<XuGamepad> gamePads);
}
