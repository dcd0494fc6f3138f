/*
 * Keeps key/value properties in a file through FileSerializeHelper, registering itself as the
 * version-0 item and loading the file as soon as it is built. Edits set a dirty flag, and flush
 * writes the file only when that flag is set.
 */
package lorvario.common.gdx.serialize;

public class SerializableMapEntry extends StringStorableProperties {

	private boolean updatedFlag;
	protected FileSerializeHelper serializeHelper;

	public SerializableMapEntry(String fileName) {
		this(fileName, "");
	}

	public SerializableMapEntry(String fileName, String cryptKey) {
		serializeHelper = new FileSerializeHelper(fileName, cryptKey);
		serializeHelper.setStorableItem(0, this);
		serializeHelper.load();
	}

	@Override
	public Object putValue(String key, Object value) {
		Object result = super.putValue(key, value);
		markUpdated();
		return result;
	};

	public boolean flush() {
		boolean updated = false;
		if (updatedFlag) {
			serializeHelper.save();
			updatedFlag = false;
			updated = true;
		}
		return updated;
	}

	@Override
	public Object remove(String key) {
		Object result = super.remove(key);
		// Removing a key that is absent returns null and leaves the flag unset, so a later flush
		// skips the save.
		if (result != null) {
			markUpdated();
		}
		return result;
	}

	public void markUpdated() {
		updatedFlag = true;
	}

	@Override
	public String toString() {
		return "SerializableMapEntry [serializeHelper=" + serializeHelper + ", updatedFlag=" + updatedFlag + "\n map=" + map + "]";
	}
}
