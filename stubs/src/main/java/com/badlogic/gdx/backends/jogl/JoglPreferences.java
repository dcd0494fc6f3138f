// Stand-in for libGDX 0.9.6's desktop JoglPreferences: Preferences kept as a properties file ~/.prefs/<name>, read
// when created and written out by flush().
package com.badlogic.gdx.backends.jogl;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.backends.common.BackendPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class JoglPreferences extends BackendPreferences {
	private final FileHandle file;
	private final Properties properties = new Properties();

	public JoglPreferences(String name) {
		file = new FileHandle(".prefs/" + name, FileType.External);
		if (file.exists()) {
			try (InputStream in = file.read()) {
				properties.load(in);
			} catch (IOException ex) {
				throw new GdxRuntimeException("Error reading preferences: " + file, ex);
			}
		}
	}

	@Override
	public void putBoolean(String key, boolean val) {
		putString(key, String.valueOf(val));
	}

	@Override
	public void putInteger(String key, int val) {
		putString(key, String.valueOf(val));
	}

	@Override
	public void putLong(String key, long val) {
		putString(key, String.valueOf(val));
	}

	@Override
	public void putFloat(String key, float val) {
		putString(key, String.valueOf(val));
	}

	@Override
	public void putString(String key, String val) {
		properties.setProperty(key, val);
	}

	@Override
	public void put(Map<String, ?> vals) {
		for (Map.Entry<String, ?> e : vals.entrySet())
			putString(e.getKey(), String.valueOf(e.getValue()));
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		String v = properties.getProperty(key);
		return v == null ? defValue : Boolean.parseBoolean(v);
	}

	@Override
	public int getInteger(String key, int defValue) {
		String v = properties.getProperty(key);
		return v == null ? defValue : Integer.parseInt(v);
	}

	@Override
	public long getLong(String key, long defValue) {
		String v = properties.getProperty(key);
		return v == null ? defValue : Long.parseLong(v);
	}

	@Override
	public float getFloat(String key, float defValue) {
		String v = properties.getProperty(key);
		return v == null ? defValue : Float.parseFloat(v);
	}

	@Override
	public String getString(String key, String defValue) {
		return properties.getProperty(key, defValue);
	}

	@Override
	public Map<String, ?> get() {
		Map<String, String> all = new HashMap<String, String>();
		for (String key : properties.stringPropertyNames())
			all.put(key, properties.getProperty(key));
		return all;
	}

	@Override
	public void clear() {
		properties.clear();
	}

	@Override
	public void remove(String key) {
		properties.remove(key);
	}

	@Override
	public void flush() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.store(out, null);
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error writing preferences: " + file, ex);
		}
		file.write(new ByteArrayInputStream(out.toByteArray()), false);
	}
}
