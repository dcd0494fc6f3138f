package com.gallero.util;

import android.util.Log;

/**
 * Logging of the gallero layer; DEBUG switches the debug lines off, info lines always go out.
 */
public class XuDebug {
	public static boolean DEBUG = true;

	public static void debug(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
