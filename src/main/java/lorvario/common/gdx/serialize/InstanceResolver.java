package lorvario.common.gdx.serialize;

import java.util.ArrayList;

/**
 * Remembers the distinct instances seen while writing or reading, so a repeated (equal) instance
 * can be stored as the index of the first one.
 */
public class InstanceResolver<T> {

    protected final ArrayList<T> instances = new ArrayList<T>();

    /**
     * Count of instances found again.
     */
    protected int uniqueInstances;

    /**
     * Returns the index of an earlier equal instance, or -1 after registering the object as new.
     */
    public int addToInstances(T object) {
        int index = indexOf(object);
        if (index >= 0) {
            uniqueInstances++;
        } else {
            instances.add(object);
        }
        return index;
    }

    protected int indexOf(T object) {
        return instances.indexOf(object);
    }

    public T getObject(int index) {
        return instances.get(index);
    }

    public void ensureCapacity(int capacity) {
        instances.ensureCapacity(capacity);
    }

    public void reset() {
        instances.clear();
        uniqueInstances = 0;
    }
}
