package lorvario.common.gdx.api.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.File;
import java.util.Map;

import lorvario.common.gdx.serialize.SerializableMapEntry;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;

/**
 * Preferences kept in a local file of the given name in the project's serialize format. Before
 * each write the last written file is kept as a backup, which restoreBackup brings back.
 */
public class PreferencesImpl implements Preferences {

	final File file;

	final File backupFile;

	SerializableMapEntry entry;

	public PreferencesImpl(String name) {
		file = Gdx.files.local(name + ".prefs").file();
		backupFile = new File(file.getPath() + ".bak");
		entry = new SerializableMapEntry(file.getPath());
	}

	private Object value(String key, Object defValue) {
		Object value = entry.getValue(key);
		return value == null ? defValue : value;
	}

	@Override
	public void putBoolean(String key, boolean val) {
		entry.putValue(key, val);
	}

	@Override
	public void putInteger(String key, int val) {
		entry.putValue(key, val);
	}

	@Override
	public void putLong(String key, long val) {
		entry.putValue(key, val);
	}

	@Override
	public void putFloat(String key, float val) {
		entry.putValue(key, val);
	}

	@Override
	public void putString(String key, String val) {
		entry.putValue(key, val);
	}

	@Override
	public void put(Map<String, ?> vals) {
		for (Map.Entry<String, ?> e : vals.entrySet()) {
			entry.putValue(e.getKey(), e.getValue());
		}
	}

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

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return (Boolean) value(key, defValue);
	}

	@Override
	public int getInteger(String key, int defValue) {
		return ((Number) value(key, defValue)).intValue();
	}

	@Override
	public long getLong(String key, long defValue) {
		return ((Number) value(key, defValue)).longValue();
	}

	@Override
	public float getFloat(String key, float defValue) {
		return ((Number) value(key, defValue)).floatValue();
	}

	@Override
	public String getString(String key, String defValue) {
		Object value = value(key, defValue);
		return value == null ? null : String.valueOf(value);
	}

	@Override
	public Map<String, ?> get() {
		return entry.map;
	}

	@Override
	public void clear() {
		entry.map.clear();
		entry.markUpdated();
	}

	@Override
	public void remove(String key) {
		entry.remove(key);
	}

	@Override
	public void flush() {
		if (file.exists()) {
			copy(file, backupFile);
		}
		entry.flush();
	}

	/**
	 * Replaces the file and the values in memory with the backup. Returns false when there is no
	 * backup.
	 */
	public boolean restoreBackup() {
		if (!backupFile.exists()) {
			return false;
		}
		copy(backupFile, file);
		entry = new SerializableMapEntry(file.getPath());
		return true;
	}

	private static void copy(File from, File to) {
		try {
			IOHelper.copy(from, to);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}

	@Override
	public String toString() {
		return "PreferencesImpl [file=" + file + "]";
	}
}
