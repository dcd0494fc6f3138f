package lorvario.util.lang.bean;

/**
 * Creates (or looks up) a bean from a source, e.g. a resource name.
 */
public interface IBeanFactory<T, K> {

    T createBean(K source);
}
