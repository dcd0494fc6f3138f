package lorvario.util.lang.pool.impl;

import java.util.HashMap;
import java.util.Map;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.Callable;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.pool.PoolManager;
import lorvario.util.reflect.ReflectHelper;

/**
 * Pools by class. As a context bean, instances of @Bean classes are made by the context (so their
 * annotations are processed); others with the no-argument constructor.
 */
public class PoolManagerImpl implements PoolManager, IContextAware {

    protected final Map<Class<?>, Pool<?>> pools = new HashMap<Class<?>, Pool<?>>();

    protected IContext context;

    public void setContext(IContext context) {
        this.context = context;
    }

    public <T> T get(Class<T> type) {
        return getPool(type).get();
    }

    @SuppressWarnings("unchecked")
    public void put(Object object) {
        ((Pool<Object>) getPool(object.getClass())).put(object);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Pool<T> getPool(final Class<T> type) {
        Pool<T> pool = (Pool<T>) pools.get(type);
        if (pool == null) {
            pool = new PoolImpl<T>(new Callable.CR<T>() {
                public T call() {
                    return context != null && ReflectHelper.findAnnotationInHierarchy(Bean.class, type) != null
                            ? context.getBean(type) : ReflectHelper.newInstance(type);
                }
            });
            pools.put(type, pool);
        }
        return pool;
    }

    public boolean managed(Object object) {
        return pools.containsKey(object.getClass());
    }

    public void clear() {
        pools.clear();
    }

    @Override
    public String toString() {
        return String.format("%s, pools=%s", getClass().getSimpleName(), pools);
    }
}
