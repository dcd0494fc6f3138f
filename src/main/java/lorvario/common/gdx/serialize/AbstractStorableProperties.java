package lorvario.common.gdx.serialize;

import java.io.IOException;

import lorvario.util.lang.arraymap.ArrayMap;

/**
 * Key/value properties stored as one map.
 */
public abstract class AbstractStorableProperties<K> implements IStorableItem {

    public final ArrayMap<K, Object> map;

    public AbstractStorableProperties(ArrayMap<K, Object> map) {
        this.map = map;
    }

    public Object getValue(K key) {
        return map.get(key);
    }

    public Object putValue(K key, Object value) {
        return map.put(key, value);
    }

    public Object remove(K key) {
        return map.remove(key);
    }

    @Override
    public void load(SerializeDataInput in) throws IOException {
        in.readMap(map);
    }

    @Override
    public void save(SerializeDataOutput out) throws IOException {
        out.writeMap(map);
    }
}
