package lorvario.util.lang.pool.impl;

import java.util.ArrayList;
import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.pool.Poolable;

/**
 * Pool that makes new instances with a factory. Not synchronized.
 */
public class PoolImpl<T> implements Pool<T> {

    protected final Callable.CR<? extends T> factory;
    protected final ArrayList<T> free = new ArrayList<T>();
    protected int created;

    public PoolImpl(Callable.CR<? extends T> factory) {
        this.factory = factory;
    }

    public T get() {
        int n = free.size();
        if (n > 0) {
            return free.remove(n - 1);
        }
        created++;
        return factory.call();
    }

    public void put(T object) {
        if (object instanceof Poolable) {
            ((Poolable) object).reset();
        }
        free.add(object);
    }

    public void putAll(List<T> objects) {
        for (T object : objects) {
            put(object);
        }
        objects.clear();
    }

    public int size() {
        return created;
    }

    @Override
    public String toString() {
        return String.format("%s, created=%d, free=%d", getClass().getSimpleName(), created, free.size());
    }
}
