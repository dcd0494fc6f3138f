package lorvario.util.lang.arraymap;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Object to int hash map with chained buckets. Keys are hashed by the hash provider (else
 * hashCode) and compared by the comparator (else equals). get returns Integer.MIN_VALUE for a
 * missing key.
 */
public class ObjectToIntMap<T> {

    public int size;
    protected Object[] keys;
    protected int[] values;
    protected int[] next;
    protected int[] buckets;
    protected Comparator<T> comparator;
    protected IHashCodeProvider<T> hashProvider;

    public ObjectToIntMap(int capacity) {
        keys = new Object[capacity];
        values = new int[capacity];
        next = new int[capacity];
        buckets = new int[Math.max(16, Integer.highestOneBit(Math.max(1, capacity)) * 2)];
        Arrays.fill(buckets, -1);
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public void setHashProvider(IHashCodeProvider<T> hashProvider) {
        this.hashProvider = hashProvider;
    }

    protected int bucket(T key) {
        int h = key == null ? 0 : hashProvider != null ? hashProvider.hashCode(key) : key.hashCode();
        h ^= (h >>> 16);
        return h & (buckets.length - 1);
    }

    @SuppressWarnings("unchecked")
    protected int indexOf(T key) {
        for (int i = buckets[bucket(key)]; i >= 0; i = next[i]) {
            T k = (T) keys[i];
            if (comparator != null ? comparator.compare(k, key) == 0 : (k == null ? key == null : k.equals(key))) {
                return i;
            }
        }
        return -1;
    }

    public int get(T key) {
        int i = indexOf(key);
        return i < 0 ? Integer.MIN_VALUE : values[i];
    }

    @SuppressWarnings("unchecked")
    public void put(T key, int value) {
        int i = indexOf(key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        if (size == keys.length) {
            ensureCapacity(Math.max(16, size * 2));
        }
        if (size * 2 > buckets.length) {
            buckets = new int[buckets.length * 2];
            Arrays.fill(buckets, -1);
            for (int j = 0; j < size; j++) {
                int b = bucket((T) keys[j]);
                next[j] = buckets[b];
                buckets[b] = j;
            }
        }
        int b = bucket(key);
        keys[size] = key;
        values[size] = value;
        next[size] = buckets[b];
        buckets[b] = size++;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > keys.length) {
            keys = Arrays.copyOf(keys, capacity);
            values = Arrays.copyOf(values, capacity);
            next = Arrays.copyOf(next, capacity);
        }
    }

    public void clear() {
        Arrays.fill(keys, 0, size, null);
        Arrays.fill(buckets, -1);
        size = 0;
    }
}
