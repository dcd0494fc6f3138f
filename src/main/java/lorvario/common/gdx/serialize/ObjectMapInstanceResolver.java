/*
 * Gives each distinct object an integer id by looking it up in an ObjectToIntMap that uses the
 * given comparator and hash provider, so objects the comparator treats as equal share one id. A
 * new object is also appended to the inherited instances list, and reset clears that list together
 * with the map.
 */
package lorvario.common.gdx.serialize;

import java.util.Comparator;

import lorvario.util.lang.arraymap.IHashCodeProvider;
import lorvario.util.lang.arraymap.ObjectToIntMap;

public class ObjectMapInstanceResolver<T> extends InstanceResolver<T> {

    protected final ObjectToIntMap<T> instancesMap = new ObjectToIntMap<T>(256);

    public ObjectMapInstanceResolver(Comparator<T> keyComparator, IHashCodeProvider<T> hashCodeProvider) {
        instancesMap.setHashProvider(hashCodeProvider);
        instancesMap.setComparator(keyComparator);
    }

    @Override
    public int addToInstances(T object) {
        // The map reports a missing key as Integer.MIN_VALUE; a new id is the map's size before
        // the insert, so the first three distinct objects get 0, 1 and 2.
        int instanceId = instancesMap.get(object);
        if (instanceId != Integer.MIN_VALUE) {
            uniqueInstances++;
        } else {
            instanceId = instancesMap.size;
            instancesMap.put(object, instanceId);
            instances.add(object);
        }
        return instanceId;
    }

    @Override
    public void ensureCapacity(int capacity) {
        super.ensureCapacity(capacity);
        instancesMap.ensureCapacity(capacity);
    }

    @Override
    public void reset() {
        super.reset();
        instancesMap.clear();
    }
}
