package lorvario.util.lang.pool;

/**
 * Pooled objects are reset when they are returned to their pool.
 */
public interface Poolable {

    void reset();
}
