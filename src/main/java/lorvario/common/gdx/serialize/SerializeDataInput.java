/*
 * Reads values in SerializeHelper's tagged format from a DataInputStream, passing each object to
 * FileSerializeHelper.read with either the default mapping or a given table.
 */
package lorvario.common.gdx.serialize;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class SerializeDataInput extends DataInputStream {

    public SerializeDataInput(InputStream in) {
        super(in);
    }

    public void readMap(Map map) throws IOException {
        readMap(map, SerializeHelper.mapping);
    }

    public void readMap(Map map, SerializeHelper.ClassMapping[] typeMapping) throws IOException {
        // Existing entries are dropped first; the stream holds an int count and then that many
        // key-then-value objects, the layout SerializeDataOutput.writeMap produces.
        map.clear();
        int size = readInt();
        for (int i = 0; i < size; i++) {
            Object key = readObject(typeMapping);
            Object value = readObject(typeMapping);
            map.put(key, value);
        }
    }

    public Object readObject() throws IOException {
        return readObject(SerializeHelper.mapping);
    }

    public Object readObject(SerializeHelper.ClassMapping[] typeMapping) throws IOException {
        return FileSerializeHelper.read(this, typeMapping);
    }

    public <T> T readType(Class<T> cl) throws IOException {
        // The class argument only fixes the return type; the value is read through the default
        // mapping and then cast without a check.
        return (T) FileSerializeHelper.read(this);
    }
}
