package lorvario.util.lang.pool;

/**
 * One pool per class; instances are made with the no-argument constructor.
 */
public interface PoolManager {

    <T> T get(Class<T> type);

    /**
     * Returns an instance to the pool of its class.
     */
    void put(Object object);

    <T> Pool<T> getPool(Class<T> type);

    /**
     * Whether the object's class has a pool here.
     */
    boolean managed(Object object);

    void clear();
}
