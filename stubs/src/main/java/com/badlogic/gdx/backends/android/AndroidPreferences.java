// Stand-in for libGDX 0.9.6's AndroidPreferences: Preferences kept in the app's SharedPreferences of that name;
// changes are written out by flush().
package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.backends.common.BackendPreferences;

import java.util.Map;

public class AndroidPreferences extends BackendPreferences {
	private final SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;

	public AndroidPreferences(SharedPreferences sharedPrefs) {
		this.sharedPrefs = sharedPrefs;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) editor = sharedPrefs.edit();
		return editor;
	}

	@Override
	public void putBoolean(String key, boolean val) {
		edit().putBoolean(key, val);
	}

	@Override
	public void putInteger(String key, int val) {
		edit().putInt(key, val);
	}

	@Override
	public void putLong(String key, long val) {
		edit().putLong(key, val);
	}

	@Override
	public void putFloat(String key, float val) {
		edit().putFloat(key, val);
	}

	@Override
	public void putString(String key, String val) {
		edit().putString(key, val);
	}

	@Override
	public void put(Map<String, ?> vals) {
		for (Map.Entry<String, ?> e : vals.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Boolean) putBoolean(e.getKey(), (Boolean) v);
			else if (v instanceof Integer) putInteger(e.getKey(), (Integer) v);
			else if (v instanceof Long) putLong(e.getKey(), (Long) v);
			else if (v instanceof Float) putFloat(e.getKey(), (Float) v);
			else if (v instanceof String) putString(e.getKey(), (String) v);
		}
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return sharedPrefs.getBoolean(key, defValue);
	}

	@Override
	public int getInteger(String key, int defValue) {
		return sharedPrefs.getInt(key, defValue);
	}

	@Override
	public long getLong(String key, long defValue) {
		return sharedPrefs.getLong(key, defValue);
	}

	@Override
	public float getFloat(String key, float defValue) {
		return sharedPrefs.getFloat(key, defValue);
	}

	@Override
	public String getString(String key, String defValue) {
		return sharedPrefs.getString(key, defValue);
	}

	@Override
	public Map<String, ?> get() {
		return sharedPrefs.getAll();
	}

	@Override
	public void clear() {
		edit().clear();
	}

	@Override
	public void remove(String key) {
		edit().remove(key);
	}

	@Override
	public void flush() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
