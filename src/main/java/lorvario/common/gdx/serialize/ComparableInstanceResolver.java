package lorvario.common.gdx.serialize;

import java.util.Comparator;

/**
 * Instances are equal when the comparator gives 0.
 */
public class ComparableInstanceResolver<T> extends InstanceResolver<T> {

    protected final Comparator<T> comparator;

    public ComparableInstanceResolver(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    protected int indexOf(T object) {
        for (int i = 0, n = instances.size(); i < n; i++) {
            if (comparator.compare(instances.get(i), object) == 0) {
                return i;
            }
        }
        return -1;
    }
}
