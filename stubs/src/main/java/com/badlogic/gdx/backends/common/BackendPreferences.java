// Stand-in support for the libGDX 0.9.6 backends (no libGDX class of this name): the part the Preferences of the
// stand-in backends share; a getter without a default value answers false, 0 or "" for a missing key.
package com.badlogic.gdx.backends.common;

import com.badlogic.gdx.Preferences;

public abstract class BackendPreferences implements Preferences {
	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	@Override
	public long getLong(String key) {
		return getLong(key, 0);
	}

	@Override
	public float getFloat(String key) {
		return getFloat(key, 0);
	}

	@Override
	public String getString(String key) {
		return getString(key, "");
	}
}
