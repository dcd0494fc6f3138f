/*
 * Writes maps and objects in the tagged format that SerializeDataInput reads back, passing each
 * object to FileSerializeHelper.write with either the default mapping or a given table.
 */
package lorvario.common.gdx.serialize;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import lorvario.util.lang.arraymap.ArrayMap;

public class SerializeDataOutput extends DataOutputStream {

    public SerializeDataOutput(OutputStream out) {
        super(out);
    }

    public void writeMap(Map map) throws IOException {
        writeMap(map, SerializeHelper.mapping);
    }

    public void writeMap(Map map, SerializeHelper.ClassMapping[] typeMapping) throws IOException {
        // The count comes from map.size(), so the loops below must write exactly that many
        // key/value pairs or the reader will fall out of step.
        writeInt(map.size());
        // An ArrayMap is walked through its keys and values arrays up to its size field instead of
        // through an entry set.
        if (map instanceof ArrayMap) {
            ArrayMap arrMap = (ArrayMap) map;
            int arrSize = arrMap.size;
            for (int i = 0; i < arrSize; i++) {
                writeObject(arrMap.keys[i], typeMapping);
                writeObject(arrMap.values[i], typeMapping);
            }
        } else {
            Set entrySet = map.entrySet();
            for (Object o : entrySet) {
                Map.Entry e = (Map.Entry) o;
                writeObject(e.getKey(), typeMapping);
                writeObject(e.getValue(), typeMapping);
            }
        }
    }

    /**
     * Lets nested values use a custom table, while writeObject(Object) below uses the default one.
     */
    public void writeObject(Object object, SerializeHelper.ClassMapping[] typeMapping) throws IOException {
        FileSerializeHelper.write(object, this, typeMapping);
    }

    public void writeObject(Object object) throws IOException {
        FileSerializeHelper.write(object, this);
    }

}
