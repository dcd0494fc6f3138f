package lorvario.util.lang.pool;

import java.util.List;

import lorvario.util.lang.registry.Registry;

/**
 * A pool of reusable instances.
 */
public interface Pool<T> {

    /**
     * A free instance, or a new one when none is free.
     */
    T get();

    /**
     * Returns an instance to the pool (a Poolable is reset first).
     */
    void put(T object);

    /**
     * Returns every instance of the list to the pool and empties the list (PlayerImpl.stop hands its cursor list over this way).
     */
    void putAll(List<T> objects);

    /**
     * The number of instances this pool has created.
     */
    int size();

    /**
     * A pool type and the number of its instances to create in advance.
     */
    public static class Entry {

        public final Class<?> type;
        public final int count;

        public Entry(Class<?> type, int count) {
            this.type = type;
            this.count = count;
        }

        public static Entry $(Class<?> type, int count) {
            return new Entry(type, count);
        }

        /**
         * Makes each entry's pool create at least count instances, all left free.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public static void fillPools(PoolManager poolManager, Entry... entries) {
            for (Entry entry : entries) {
                Pool pool = poolManager.getPool(entry.type);
                List<Object> list = new java.util.ArrayList<Object>(entry.count);
                while (pool.size() < entry.count) {
                    list.add(pool.get());
                }
                pool.putAll(list);
            }
        }
    }

    /**
     * Returns the elements removed from a registry to a pool.
     */
    public static class RegistryAdapter<E> extends Registry.Listener.Adapter<E> {

        protected final Pool<? super E> pool;

        public RegistryAdapter(Pool<? super E> pool) {
            this.pool = pool;
        }

        public static <E> RegistryAdapter<E> create(Registry<E> registry, Pool<? super E> pool) {
            RegistryAdapter<E> adapter = new RegistryAdapter<E>(pool);
            registry.addListener(adapter);
            return adapter;
        }

        @Override
        public void afterRemove(Registry<E> registry, E element) {
            pool.put(element);
        }
    }
}
