/*
 * Static helpers for rethrowing exceptions as unchecked, converting among lists, arrays and maps,
 * null-tolerant comparisons and defaults, and random selection. Assertion state is read once when
 * the class loads. assertMode and unmodifiableList depend on whether assertions are enabled for
 * this class.
 */
package lorvario.util.lang;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lorvario.util.reflect.ReflectHelper;

public class LangHelper {

    public static ClassLoader classLoader;
    /**
     * desiredAssertionStatus reports whether assertions would be enabled for this class, as set by
     * the JVM flags.
     */
    private static final boolean assertionsOff = !LangHelper.class.desiredAssertionStatus();
    private static boolean assertMode = false;

    static {
        if (!assertionsOff) assertMode = true;
    }

    static {
        classLoader = ReflectHelper.class.getClassLoader();
    }

    /**
     * Never returns normally: unchecked exceptions are rethrown as they are, and checked ones are
     * wrapped in a RuntimeException. Callers such as toMap and newInstance rely on this.
     */
    public static void handleRuntime(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        } else {
            throw new RuntimeException(t);
        }
    }

    public static void handleRuntime(Exception t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        } else {
            throw new RuntimeException(t);
        }
    }

    public static void throwRuntime(String msg) {
        throw new RuntimeException(msg);
    }

    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwNotImplemented() {
        throwRuntime("Not implemented");
    }


    public static Map<?, ?> toMap(List<?> list, String keyMethod) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {

                    Object o = list.get(i);
                    Class<?> type = o.getClass();
                    // Looks up a public no-argument method by name on each element's runtime
                    // class. Elements whose keys are equal overwrite earlier ones, and a null list
                    // gives an empty map.
                    Method method = type.getMethod(keyMethod, (Class[]) null);
                    Object key = method.invoke(o, (Object[]) null);
                    map.put(key, o);

                }
            } catch (Exception ex) {
                LangHelper.handleRuntime(ex);
            }
        }
        return map;
    }

    public static String toString(Collection<?> collection, String separator) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Each element is preceded by the separator and its zero-based index: [a, b] with ", "
        // becomes ", 0. a, 1. b".
        for (Iterator<?> iterator = collection.iterator(); iterator != null && iterator.hasNext(); ) {
            sb.append(separator);
            sb.append(i + ". ");
            sb.append(iterator.next());
            i++;
        }
        return sb.toString();

    }

    public static String toString(Object[] arr, String separator) {
        String str = null;
        if (arr != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                sb.append(separator);
                sb.append(i + ". ");
                sb.append(arr[i]);
            }
            str = sb.toString();
        } else {
            // A null array gives the text "null" instead of an empty string.
            str = "null";
        }

        return str;
    }

    public static boolean isAnyTrue(boolean... list) {
        boolean result = false;
        for (boolean b : list) {
            if (b) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static Object toArray(List<?> list, Class<?> componentType) {
        Object array = null;
        if (list != null) {
            array = Array.newInstance(componentType, list.size());
            for (int i = 0; i < list.size(); i++) {
                // Array.set unwraps boxed values, so a list of Integer can fill an int.class
                // array. A null list gives null.
                Array.set(array, i, list.get(i));
            }
        }
        return array;
    }

    public static <T> T[] toArray(Class<T> type, List<T> list) {
        Object a[] = null;
        if (list == null) {
            a = null;
        } else {
            int size = list.size();
            T aT[] = (T[]) Array.newInstance(type, size);
            for (int i = 0; i < size; i++) {
                aT[i] = list.get(i);
            }
            a = aT;
        }
        return (T[]) a;
    }

    public static Object toArray(Object[] objects, Class<?> componentType) {
        Object array = null;
        if (objects != null) {
            array = Array.newInstance(componentType, objects.length);
            for (int i = 0; i < objects.length; i++) {
                Array.set(array, i, objects[i]);
            }
        }
        return array;
    }

    public static <T> int indexOf(T[] array, T needle, boolean identity) {
        if (needle != null && array != null) {
            // Scans from the end, so it finds the last match: for [a, b, a] and needle a it
            // returns 2. A null needle or array gives -1.
            for (int i = array.length - 1; i >= 0; i--) {
                if ((identity ? needle == array[i] : needle.equals(array[i]))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <T> int indexOf(T[] array, T needle) {
        return indexOf(array, needle, false);
    }

    public static <T> boolean contains(T[] array, T needle) {
        return indexOf(array, needle) != -1;
    }

    public static boolean equals(Object a, Object b) {
        boolean equal = false;
        // Null-tolerant: two nulls are equal, and exactly one null is unequal.
        if (a == null && b == null) {
            equal = true;
        } else if (a != null && b != null) {
            equal = a.equals(b);
        } else {
            equal = false;
        }

        return equal;
    }

    public static boolean isEmpty(Object[] arr) {
        return (arr == null || arr.length == 0);
    }

    public static boolean isEmpty(List<?> list) {
        return (list == null || list.size() == 0);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return (map == null || map.size() == 0);
    }

    public static Throwable getRootCause(Throwable t) {
        while (true) {
            // Follows the cause chain to its deepest exception; t must not be null.
            if (t.getCause() != null) {
                t = t.getCause();
            } else {
                return t;
            }
        }
    }

    public static void throwNotAllowed() {
        throw new RuntimeException("Not allowed");
    }

    public static float nvl(Float value, float defValue) {
        return value != null ? value : defValue;
    }

    public static float nvl(Float value) {
        return nvl(value, 0.0f);
    }

    public static boolean nvl(Boolean value, boolean defValue) {
        return value != null ? value : defValue;
    }

    public static <T> T nvl(T... values) {
        T result = null;
        // Returns the first non-null argument. If all are null, or none are given, it returns
        // null.
        for (int i = 0; result == null && values != null && i < values.length; i++) {
            result = values[i];
        }
        return result;
    }

    public static boolean instanceOf(Class<?> clazz, Object value) {
        return value != null && clazz.isAssignableFrom(value.getClass());
    }


    public static Map<?, ?> toMap(Object... keyValues) {
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException when
        // the last key's value is read.
        Map<Object, Object> map = new HashMap<Object, Object>(keyValues.length * 2);
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static <T> List<T> toList(T... a) {
        List<T> list = new ArrayList<T>(a.length);
        for (int i = 0; i < a.length; i++) {
            list.add(a[i]);
        }
        return list;
    }

    public static void assertBetween(int val, int min, int max) {
        // Both bounds are inclusive: assertBetween(5, 1, 5) passes and assertBetween(6, 1, 5)
        // throws.
        if ((val < min || val > max)) {
            throw new IllegalArgumentException("Assertion failed: " + min + " <= " + val + " <= " + max);
        }
    }

    public static Class<?> getGenericType(Object obj, int typeArgNum) {
        return ReflectHelper.getGenericType(obj, typeArgNum);
    }

    public static Class<?> getGenericType(Object obj) {
        return getGenericType(obj, 0);
    }

    public static <T> List<T> nullSafe(List<T> list) {
        // null becomes the shared immutable empty list, so callers can iterate without a null
        // check but must not add to it.
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static <T> T newInstance(Class<T> clasz) {
        T instance = null;
        try {
            // Needs an accessible no-argument constructor; any failure is rethrown unchecked via
            // handleRuntime.
            instance = clasz.newInstance();
        } catch (Exception ex) {
            handleRuntime(ex);
        }
        return instance;
    }

    public static <T> Comparator<T> listOrderComparator(final List<T> order) {
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Orders by position in order. Values absent from it have index -1, so they sort
                // before every listed value: with order [x, y], z compares below x.
                return order.indexOf(o1) - order.indexOf(o2);
            }
        };
    }

    public static <T extends Object> T randomValue(T[] values) {
        // The index is uniform in [0, length). An empty array throws, because index 0 is used.
        return values[(int) (Math.random() * values.length)];
    }

    public static <T extends Enum<T>> T randomValue(Class<T> enumClass) {
        return randomValue(enumClass.getEnumConstants());
    }

    public static int randomValue(int[] values) {
        return values[(int) (Math.random() * values.length)];
    }

    public static float randomValue(float[] values) {
        return values[(int) (Math.random() * values.length)];
    }

    public static <T extends Object> T randomValue(List<T> list, boolean remove) {
        T value = null;
        if (list != null) {
            int size = list.size();
            if (size != 0) {
                // Null or empty lists give null. With remove set, the chosen element is taken out
                // of the list.
                int i = size == 1 ? 0 : (int) (size * Math.random());
                value = remove ? list.remove(i) : list.get(i);
            }
        }
        return value;
    }

    public static <T extends Object> T randomValue(List<T> list) {
        return randomValue(list, false);
    }

    public static <K, V> List<K> findKeys(Map<K, V> map, V value, List<K> resultList) {
        for (K key : map.keySet()) {
            if (equals(value, map.get(key))) {
                // The result list is created only on the first match, so with no match and no list
                // supplied the result is null; removeValues checks for that.
                if (resultList == null) {
                    resultList = new LinkedList<K>();
                }
                resultList.add(key);
            }
        }
        return resultList;
    }

    public static <K, V> List<K> findKeys(Map<K, V> map, V value) {
        return findKeys(map, value, null);
    }

    public static <K, V> void removeValues(Map<K, V> map, V value) {
        // Keys are collected before removing, because removing while iterating keySet would throw
        // ConcurrentModificationException.
        List<K> keys = findKeys(map, value);
        if (keys != null) {
            for (K k : keys) {
                map.remove(k);
            }
        }
    }

    public static <E> E getFirstElement(List<E> list) {
        return isEmpty(list) ? null : list.get(0);
    }

    public static <E> E getLastElement(List<E> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static <T> int countNulls(T[] values) {
        int i = values.length - 1;
        int count = 0;
        for (; i >= 0; i--) {
            if (values[i] == null) {
                count++;
            }
        }
        return count;
    }

    public static void sleep(long time) {
        try {
            // An interruption ends the sleep early and is not reported to the caller.
            Thread.sleep(time);
        } catch (InterruptedException ignored) {
        }
    }

    public static float random(float min, float max) {
        // The bounds are swapped if reversed, so random(5, 2) returns a value in [2, 5).
        if (max < min) {
            float tmp = max;
            max = min;
            min = tmp;
        }

        float delta = max - min;

        float result = (float) (Math.random() * delta + min);
        return result;
    }

    public static int getRandom(float[] probability) {
        float random = (float) Math.random();
        float threshold = 0;

        for (int i = 0, probabilityLength = probability.length; i < probabilityLength; i++) {
            float f = probability[i];
            // Adds the probabilities as cumulative thresholds. For [0.2, 0.5, 0.3] the thresholds
            // are 0.2, 0.7 and 1.0, so a draw of 0.6 first falls below 0.7 and returns index 1. If
            // the sum is below 1, a draw past the last threshold throws.
            threshold += f;

            if (random < threshold) {
                return i;
            }
        }

        throw new IllegalArgumentException("Sum of probability values seems to be < 1");

    }

    public static <T> T getRandom(T[] data, float[] probability) {

        // The lengths are checked only when assertions are on; otherwise a shorter data array
        // throws on an out-of-range index.
        assert(data.length == probability.length);

        return data[getRandom(probability)];
    }

    public static <T> T getElement(List<T> list, T item, int offset, boolean rotate) {
        T result = null;
        // Starts from the first occurrence of item and moves by offset; an absent item gives null.
        int index = list.indexOf(item);
        if (index != -1) {
            int resultIndex = index + offset;

            int size = list.size();
            if (rotate) {
                if (resultIndex < 0) {
                    // With rotate, an offset within one list length wraps around: index 1 with
                    // offset -3 in a list of 5 gives (-2 + 5) % 5 = 3. Without rotate, an index
                    // outside the list gives null.
                    resultIndex = (resultIndex + size) % size;
                    if (resultIndex < 0) {
                        resultIndex *= -1;
                    }
                } else {
                    resultIndex %= size;
                }
            }
            if (resultIndex >= 0 && resultIndex < size) {
                result = list.get(resultIndex);
            }
        }
        return result;
    }

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static boolean isAssert() {
        return assertMode;
    }

    public static <E> void filter(List<E> list, Callable.CRP<Boolean, E> filter) {
        // Iterates from the end so that removing by index does not shift elements not yet visited.
        // Elements for which filter returns true are kept.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!filter.call(list.get(i))) {
                list.remove(i);
            }
        }
    }

    public static <T> T notNull(T result, String msgPattern, Object... msgPatternValues) {
        if (result == null) {
            // The message is formatted only when values are given, so a pattern with no values is
            // used as literal text.
            if (!isEmpty(msgPatternValues)) {
                msgPattern = String.format(msgPattern, msgPatternValues);
            }
            throw new NullPointerException(msgPattern);
        }
        return result;
    }

    public static <T> List<T> unmodifiableList(List<T> list) {
        // Wraps only when assertions are enabled. Code that changes the returned list fails during
        // asserted runs, and otherwise the list is returned unwrapped.
        if (!assertionsOff) {
            list = (Collections.unmodifiableList(list));
            assert(list != null);
        }
        return list;
    }
}
