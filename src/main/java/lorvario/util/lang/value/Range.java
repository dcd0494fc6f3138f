/*
 * An inclusive min/max pair with a default value. `accept` tests a value against both ends using
 * `compareTo`.
 */
package lorvario.util.lang.value;

public class Range<T extends Comparable<T>> {
    public T min;
    public T max;
    public T def;

    public Range(T min, T max, T def) {
        this.min = min;
        this.max = max;
        this.def = def;
    }

    public boolean accept(T value) {
        return (min.compareTo(value) <= 0) && (max.compareTo(value) >= 0);
    }
}
