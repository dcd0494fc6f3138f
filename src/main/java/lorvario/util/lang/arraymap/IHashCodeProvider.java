package lorvario.util.lang.arraymap;

/**
 * Hash code of a key, used by maps that compare keys with a Comparator instead of equals.
 */
public interface IHashCodeProvider<T> {

    public int hashCode(T object);
}
