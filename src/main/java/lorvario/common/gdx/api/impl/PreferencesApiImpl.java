/*
 * Stores game data in a libGDX Preferences store: whole entities as JSON strings keyed by class
 * name, and single typed entries keyed by plain name. getPreferences creates the store lazily. On
 * Android it is an own PreferencesImpl, optionally seeded from the platform store; elsewhere it is
 * the Application's store. Entities go through readValue and writeValue, which pass keys and
 * values through systemApi.encode/decode when debug is off, and are cached per class in
 * entityCache. Entries use raw keys and are cached as EntryImpl objects in entries. Data reaches
 * storage only through flush.
 */
package lorvario.common.gdx.api.impl;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.PreferencesApi.Entry.Type;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.api.SystemPowerApi;
import lorvario.common.gdx.api.SystemPowerApi.WakeLock;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.GenericSettings;
import lorvario.util.time.TimeLog;

/**
 * @see Application#getPreferences(String)
 */
@Bean
public class PreferencesApiImpl extends AbstractApi implements PreferencesApi {

    public static class Settings extends GenericSettings {

        /**
         * When true, the first getPreferences call on Android moves non-empty platform preferences
         * into a new PreferencesImpl and then empties the platform store.
         */
        public boolean copyAndroidPreferences;
    }

    /**
     * Optional; while null, getPreferences returns null and saveEntity does nothing.
     */
    @Autowired(required = false)
    public Application application;

    @Autowired
    public SystemApi systemApi;

    @Autowired
    public SystemPowerApi systemPowerApi;

    /**
     * Loaded during construction, before init runs.
     */
    Settings settings = Settings.loadSystemSettings(Settings.class);

    /**
     * Assigned only inside getPreferences; clearing or importing empties this object but keeps it.
     */
    Preferences preferences = null;

    /**
     * Holds the last loaded or saved instance per class, and may hold null after a load found no
     * data. Map.get cannot tell a stored null from a missing key, so getEntity reloads such
     * classes on every call.
     */
    Map<Class<? extends AbstractEntity>, AbstractEntity> entityCache = new HashMap<Class<? extends AbstractEntity>, AbstractEntity>();

    /**
     * Holds one EntryImpl per key; the type and default given on the first getEntry call for a key
     * decide its value, and later calls reuse that entry.
     */
    Map<String, EntryImpl<?>> entries = new HashMap<String, EntryImpl<?>>();

    Json json = new Json();

    boolean jsonPrettyPrint = false;

    boolean obfuscate = false;

    /**
     * True by default; callers can set it to false through autoFlush() so several saveEntity calls
     * are written by one later flush.
     */
    Holder<Boolean> autoFlush = new Holder.Impl<Boolean>(true);

    @Override
    public void init() {
        super.init();

        // With debug off, keys and values are encoded. Pretty printing is used only when encoding
        // is off, so debug runs store readable indented JSON.
        obfuscate = !systemApi.isDebug();
        jsonPrettyPrint = !obfuscate;
    }

    private String readValue(String key) {
        String result = null;

        Preferences s = null;
        String encodedValue = null;
        try {
            s = getPreferences();
            if (s != null) {
                // The key is encoded the same way as on write, so the stored name matches the one
                // writeValue produced.
                encodedValue = s.getString(encodeValue(key));
                result = decodeValue(encodedValue);
            }

        } catch (Exception e) {
            // The event carries the key, the raw stored value and the store for diagnosis; result
            // stays null if handleRuntime returns.
            fireEvent(EVENT_READ_ERROR, "key=" + key + ", encVal=" + encodedValue + ", prefs=" + s, e);
            LangHelper.handleRuntime(e);
        }
        return result;
    }

    private void writeValue(String key, String result) {
        Preferences s = getPreferences();
        key = encodeValue(key);
        // A null value deletes the key rather than storing anything, which is how removeEntity
        // erases an entity.
        if (result == null) {
            s.remove(key);
        } else
            s.putString(key, encodeValue(result));

    }

    private String encodeValue(String string) {
        return obfuscate ? systemApi.encode(string) : string;
    }

    private String decodeValue(String string) {
        return obfuscate ? systemApi.decode(string) : string;
    }

    @Override
    public Preferences getPreferences() {
        // Built once: later calls return the same field. If application is null, this returns
        // null.
        if (preferences == null && application != null) {
            if (TimeLog.enabled())
                TimeLog.begin("PreferencesApiImpl.getPreferences");

            // The store name is the app name from the game settings, both for the platform store
            // and for PreferencesImpl.
            String preferenceKey = game.getSettings().appName;

            if (application.getType() == Application.ApplicationType.Android) {
                if (settings.copyAndroidPreferences) {
                    // copy android preferences
                    Preferences androidPreferences = application.getPreferences(preferenceKey);
                    if (androidPreferences != null) {
                        Map<String, ?> map = (Map<String, ?>) androidPreferences.get();
                        // An empty platform store is left as is, and a fresh PreferencesImpl is
                        // created below instead.
                        if (!map.isEmpty()) {
                            // create own
                            preferences = new PreferencesImpl(preferenceKey);
                            preferences.put(map);
                            // Flushing before clearing the platform store keeps the data in at
                            // least one persisted store. flush reaches the field already assigned
                            // here, so it does not re-enter this branch.
                            flush();

                            androidPreferences.clear();
                            androidPreferences.flush();
                        }
                    }
                }
                // Covers copying turned off, no platform store, or an empty one.
                if (preferences == null) {
                    preferences = new PreferencesImpl(preferenceKey);
                }

            } else
                preferences = application.getPreferences(preferenceKey);
            if (TimeLog.enabled())
                TimeLog.end();
        }
        return preferences;
    }

    @Override
    public void clearPreferences() {
        // The caches are dropped after the store is emptied, so later getEntity and getEntry calls
        // read the empty store. EntryImpl objects that callers already hold keep their old values.
        getPreferences().clear();
        flush();
        entityCache.clear();
        entries.clear();
    }

    @Override
    public <T extends AbstractEntity> T getEntity(Class<T> type, boolean safe) {
        // On a cache miss, loadEntity reads storage and caches the result.
        AbstractEntity entity = entityCache.get(type);
        return (T) (entity == null ? loadEntity(type, safe) : entity);
    }

    @Override
    public <T extends AbstractEntity> T getEntity(Class<T> type) {
        return getEntity(type, false);
    }

    @Override
    public <T extends AbstractEntity> T getEntitySafe(Class<T> type) {
        return getEntity(type, true);
    }

    @Override
    public <T extends AbstractEntity> T getOrCreateEntity(Class<T> type) {
        // The safe load turns unparsable data into null, so a fresh instance replaces it. The new
        // instance is only cached and is written only when saveEntity is called.
        AbstractEntity entity = getEntitySafe(type);
        if (entity == null) {
            entity = ReflectHelper.newInstance(type);
            entityCache.put(type, entity);
        }
        return (T) entity;
    }

    @Override
    public <T extends AbstractEntity> T loadEntity(Class<T> type, boolean safe) {
        if (log.isDebugEnabled())
            log.debug("Loading entity " + type);
        AbstractEntity value;
        if (TimeLog.enabled())
            TimeLog.begin("PreferencesApiImpl.loadEntity: " + type.getSimpleName());
        try {
            // The storage key is type.getName(), the fully qualified class name, which is also the
            // key saveEntity writes under.
            String stringValue = readValue(type.getName());
            if (log.isDebugEnabled())
                log.debug("Loaded entity data:" + stringValue);
            // Missing or empty data gives null without parsing.
            if (!StringHelper.isEmpty(stringValue))
                try {
                    value = json.fromJson(type, stringValue);
                } catch (Exception e) {
                    // Safe mode logs and returns null; otherwise throwRuntime raises a runtime
                    // error that carries the type, the raw string and the cause.
                    if (safe) {
                        log.warn("Failed to load entity of type " + type + " from string " + stringValue);
                        value = null;
                    } else {
                        value = null;
                        LangHelper.throwRuntime("Failed to load entity of type " + type + " from string "
                                + stringValue, e);
                    }
                }
            else
                value = null;
            if (log.isDebugEnabled())
                log.debug("Loaded entity :" + value);
        } finally {
            if (TimeLog.enabled())
                TimeLog.end();
        }
        // Cached even when null; see entityCache.
        entityCache.put(type, value);
        return (T) value;
    }

    @Override
    public <T extends AbstractEntity> T loadEntity(Class<T> type) {
        return loadEntity(type, false);
    }

    @Override
    public <T extends AbstractEntity> T loadEntitySafe(Class<T> type) {
        return loadEntity(type, true);
    }

    @Override
    public <T extends AbstractEntity> void saveEntity(T entity) {
        // Without an application nothing is written or cached.
        if (application != null) {
            assert entity != null;
            if (TimeLog.enabled())
                TimeLog.begin("PreferencesApiImpl.saveEntity: " + entity.getClass().getSimpleName());
            if (log.isDebugEnabled())
                log.debug("Saving entity " + entity);
            String stringValue = json.toJson(entity);
            if (jsonPrettyPrint)
                stringValue = json.prettyPrint(stringValue);
            if (log.isDebugEnabled())
                log.debug("Saved entity data:" + stringValue);
            writeValue(entity.getClass().getName(), stringValue);
            // With autoFlush off, the value stays only in the in-memory store until flush is
            // called.
            if (autoFlush.getValue()) {
                flush();
            }
            if (TimeLog.enabled())
                TimeLog.end();
            // Cached under the runtime class, the same key that the write above used.
            entityCache.put(entity.getClass(), entity);
        }
    }

    @Override
    public <T extends AbstractEntity> void removeEntity(Class<T> type) {
        if (entityCache.get(type) != null)
            entityCache.remove(type);
        // Writing null deletes the key. The flush below runs whatever autoFlush holds.
        writeValue(type.getName(), null);

        flush();
    }

    @Override
    public void exportPreferences(Writer w) {
        try {
            // I/O failures go to handleRuntime; the writer is neither flushed nor closed here.
            w.write(exportPreferences());
        } catch (IOException e) {
            LangHelper.handleRuntime(e);
        }
    }

    @Override
    public String exportPreferences() {
        // Exports the raw stored map, so with debug off the keys and values appear in encoded
        // form.
        Map<String, ?> map = (Map<String, ?>) getPreferences().get();
        Json json = new Json();
        return json.prettyPrint(json.toJson(map));
    }

    @Override
    public void importPreferences(String value) {
        Json json = new Json();
        // The whole store is replaced by the parsed map, then flushed, and both caches are dropped
        // so that reads see the imported data.
        Map<String, ?> map = json.fromJson(HashMap.class, value);
        Preferences prefs = getPreferences();
        prefs.clear();
        prefs.put(map);
        flush();
        entityCache.clear();
        entries.clear();
    }

    private Object readEntryValue(Type type, String key, Preferences s, Object defaultValue) {
        Object value;
        switch (type) {
        case BOOLEAN:
            // A null default selects the single-argument getters, which use the library's built-in
            // defaults. A non-null default must be the wrapper class matching type, or the cast
            // throws ClassCastException.
            value = defaultValue == null ? s.getBoolean(key) : s.getBoolean(key, (Boolean) defaultValue);
            break;
        case STRING:
            value = defaultValue == null ? s.getString(key) : s.getString(key, (String) defaultValue);
            break;
        case INTEGER:
            value = defaultValue == null ? s.getInteger(key) : s.getInteger(key, (Integer) defaultValue);

            break;
        case LONG:
            value = defaultValue == null ? s.getLong(key) : s.getLong(key, (Long) defaultValue);
            break;
        case FLOAT:
            value = defaultValue == null ? s.getFloat(key) : s.getFloat(key, (Float) defaultValue);
            break;
        default:
            assert false;
            value = null;
        }
        return value;
    }

    private void writeEntryValue(Type type, String key, Preferences s, Object value) {
        switch (type) {
        case BOOLEAN:
            // The casts unbox for every type except STRING, so value must be the matching wrapper
            // class and, for those types, non-null.
            s.putBoolean(key, (Boolean) value);
            break;
        case STRING:
            s.putString(key, (String) value);
            break;
        case INTEGER:
            s.putInteger(key, (Integer) value);
            break;
        case LONG:
            s.putLong(key, (Long) value);
            break;
        case FLOAT:
            s.putFloat(key, (Float) value);
            break;
        default:
            assert false;
        }
    }

    @Override
    public <T> Entry<T> getEntry(Type type, String key) {
        return getEntry(type, key, null);
    }

    @Override
    public <T> Entry<T> getEntry(Type type, String key, T defaultValue) {
        // A cached entry is returned as is, whatever type or default this call passes.
        EntryImpl<T> entry = (EntryImpl<T>) entries.get(key);
        if (entry == null) {
            entry = new EntryImpl<T>(this, type, key);
            entries.put(key, entry);
            // The value is read once, when the entry is first created; later changes reach it only
            // through updateEntry.
            entry.value = (T) readEntryValue(type, key, getPreferences(), defaultValue);
        }
        return entry;
    }

    @Override
    public <T> void updateEntry(Entry<T> e1, T value) {
        EntryImpl<T> e = (EntryImpl<T>) e1;
        Type type = e1.type;
        String key = e1.key;
        Preferences s = getPreferences();

        // The cached value, the store and listeners are updated in that order. Nothing is flushed
        // here, so persisting needs a later flush.
        e.value = value;
        writeEntryValue(type, key, s, value);
        fireEntityUpdated(e1);
    }

    @Override
    public Holder<Boolean> autoFlush() {
        return autoFlush;
    }

    @Override
    public synchronized void flush() {
        if (TimeLog.enabled())
            TimeLog.begin("PreferencesApiImpl.flush");
        // The wake lock is held only around the disk write and is released in finally even if the
        // write throws. The method is synchronized, so concurrent flushes run one at a time.
        WakeLock lock = systemPowerApi.acquireWakeLock();
        try {
            getPreferences().flush();
        } finally {
            systemPowerApi.releaseWakeLock(lock);
        }
        if (TimeLog.enabled())
            TimeLog.end();
    }

    @Override
    public boolean restoreBackup() {
        // Returns false while the store has not been created, or when it is the platform store
        // rather than a PreferencesImpl.
        return preferences instanceof PreferencesImpl ? ((PreferencesImpl) preferences).restoreBackup() : false;
    }

    /**
     * Caches an entry's current value; setValue goes through updateEntry, so every change also
     * writes the store and fires the update event.
     */
    public class EntryImpl<T> extends Entry<T> {

        /**
         * current value
         */
        T value;

        private final PreferencesApi api;

        protected EntryImpl(PreferencesApi api, Type type, String key) {
            super(type, key);
            this.api = api;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public void setValue(T value) {
            api.updateEntry(this, value);
        }

    }
}
