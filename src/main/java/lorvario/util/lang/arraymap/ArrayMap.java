package lorvario.util.lang.arraymap;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Map kept in two parallel typed arrays, in insertion order (keys[size-1] is the last key put).
 * Lookups are linear. The arrays and size may be read directly.
 */
public class ArrayMap<K, V> extends AbstractMap<K, V> {

    public K[] keys;
    public V[] values;
    public int size;
    public final Class<K> keysClass;
    public final Class<V> valuesClass;
    /** when true removal keeps the order of the remaining entries, else the last one fills the gap */
    public boolean ordered;

    public ArrayMap(Class<K> keysClass, Class<V> valuesClass) {
        this(keysClass, valuesClass, true, 16);
    }

    @SuppressWarnings("unchecked")
    public ArrayMap(Class<K> keysClass, Class<V> valuesClass, boolean ordered, int capacity) {
        this.keysClass = keysClass;
        this.valuesClass = valuesClass;
        this.ordered = ordered;
        keys = (K[]) Array.newInstance(keysClass, capacity);
        values = (V[]) Array.newInstance(valuesClass, capacity);
    }

    public int indexOfKey(Object key, boolean identity) {
        for (int i = 0; i < size; i++) {
            if (identity ? keys[i] == key : (key == null ? keys[i] == null : key.equals(keys[i]))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public V put(K key, V value) {
        int i = indexOfKey(key, false);
        if (i >= 0) {
            V old = values[i];
            values[i] = value;
            return old;
        }
        if (size == keys.length) {
            int capacity = Math.max(8, size * 2);
            keys = Arrays.copyOf(keys, capacity);
            values = Arrays.copyOf(values, capacity);
        }
        keys[size] = key;
        values[size++] = value;
        return null;
    }

    @Override
    public V get(Object key) {
        int i = indexOfKey(key, false);
        return i < 0 ? null : values[i];
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOfKey(key, false) >= 0;
    }

    public boolean containsValue(Object value, boolean identity) {
        for (int i = 0; i < size; i++) {
            if (identity ? values[i] == value : (value == null ? values[i] == null : value.equals(values[i]))) {
                return true;
            }
        }
        return false;
    }

    public V removeKey(K key, boolean identity) {
        int i = indexOfKey(key, identity);
        return i < 0 ? null : removeIndex(i);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V remove(Object key) {
        return removeKey((K) key, false);
    }

    public V removeIndex(int index) {
        V old = values[index];
        size--;
        if (ordered) {
            System.arraycopy(keys, index + 1, keys, index, size - index);
            System.arraycopy(values, index + 1, values, index, size - index);
        } else {
            keys[index] = keys[size];
            values[index] = values[size];
        }
        keys[size] = null;
        values[size] = null;
        return old;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        Arrays.fill(keys, 0, size, null);
        Arrays.fill(values, 0, size, null);
        size = 0;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new Iterator<Entry<K, V>>() {
                    int i;

                    public boolean hasNext() {
                        return i < size;
                    }

                    public Entry<K, V> next() {
                        final int index = i++;
                        return new SimpleEntry<K, V>(keys[index], values[index]) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public V setValue(V value) {
                                values[index] = value;
                                return super.setValue(value);
                            }
                        };
                    }

                    public void remove() {
                        removeIndex(--i);
                    }
                };
            }

            @Override
            public int size() {
                return size;
            }
        };
    }
}
