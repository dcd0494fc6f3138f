/*
 * Typed key-value preferences and stored entities over a libGDX Preferences object. Single values
 * go through Entry objects obtained by type and key, optionally with a default, and are changed
 * via updateEntry. Whole AbstractEntity beans are loaded, fetched, copied, saved or removed by
 * class. The store can be flushed, cleared, exported to text or a Writer, imported back, or
 * restored from a backup.
 */
package lorvario.common.gdx.api;

import com.badlogic.gdx.Preferences;

import java.io.Writer;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Holder;
import lorvario.util.lang.event.EventHelper;

public interface PreferencesApi extends Api {

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(PreferencesApi.class);

	public <T> Entry<T> getEntry(Entry.Type entryType, String entryKey);

	public <T> Entry<T> getEntry(Entry.Type entryType, String entryKey, T defaultValue);

	public <T> void updateEntry(Entry<T> entry, T value);

	public <T extends AbstractEntity> T loadEntity(Class<T> clazz);

	public abstract <T extends AbstractEntity> T loadEntity(Class<T> type, boolean saveImmediately);

	public <T extends AbstractEntity> T getEntity(Class<T> clazz);

	public <T extends AbstractEntity> T getEntity(Class<T> clazz, boolean returnSafeCopy);

	public <T extends AbstractEntity> T getEntitySafe(Class<T> clazz);

	public <T extends AbstractEntity> T loadEntitySafe(Class<T> clazz);

	public <T extends AbstractEntity> T getOrCreateEntity(Class<T> clazz);

	public <T extends AbstractEntity> void saveEntity(T entity);

	public <T extends AbstractEntity> void removeEntity(Class<T> type);

	/**
	 * Does Preferences#flush.
	 */
	public void flush();

	public void clearPreferences();

	public String exportPreferences();

	public void exportPreferences(Writer writer);

	public void importPreferences(String storedPreferences);

	public boolean restoreBackup();

	/**
	 * No underscore separates the prefix from the EVENT_READ_ERROR suffix.
	 */
	public static final String EVENT_READ_ERROR = EVENT_PREFIX + "EVENT_READ_ERROR";

	Holder<Boolean> autoFlush();
	Preferences getPreferences();

	public abstract static class Entry<T> extends AbstractEntity {

		public static enum Type {
			/**
			 * Each constant records the boxed class its values use; for example, INTEGER maps to
			 * Integer.
			 */
			BOOLEAN(Boolean.class), FLOAT(Float.class), INTEGER(Integer.class), LONG(Long.class), STRING(String.class);

			public final Class<?> valueType;

			private Type(Class<?> valueType) {
				this.valueType = valueType;
			}
		}

		public final Type type;

		public final String key;

		/**
		 * Both arguments must be non-null, which is checked only when assertions are enabled.
		 */
		public Entry(Type type, String key) {
			assert type != null;
			assert key != null;

			this.type = type;
			this.key = key;
		}

		public abstract T getValue();

		public abstract void setValue(T value);

	}

}
