/*
 * Static helpers for arrays and lists: null-slot bookkeeping on fixed arrays, identity and equals
 * searches, uniqueness checks, in-place shuffling, reversal and bubble sorting, length-clamped
 * copies, primitive narrowing and widening, and a row-major grid index helper. Random choices come
 * from CalcUtils.random(), and typed arrays are created by reflection through Array.newInstance or
 * ReflectHelper.createArray. Several methods treat an array as a packed list: items sit at the
 * front and a null marks the first free slot, which replaceFirstNull and the two remove-with-shift
 * methods rely on. Callback-driven searches take an ICompareDIfferent, so elements of one type can
 * be matched against keys of another.
 */
package lorvario.util.array;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import lorvario.util.math.CalcUtils;
import lorvario.util.reflect.ReflectHelper;

public class ArrayUtils {
	/**
	 * Creates an array of the exact runtime component type and fills every slot with a new
	 * instance from the no-arg constructor; if instantiation fails, the stack trace is printed and
	 * that slot stays null, so the result may be only partly filled.
	 */
	public static <T> T[] newArray(Class<T> valuesClass, int capacity) {
		T[] array = (T[]) Array.newInstance(valuesClass, capacity);
		for (int i = 0; i < capacity; i++) {
			try {
				array[i] = valuesClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * Stores value in the lowest-index null slot and returns true, or returns false and leaves the
	 * array unchanged when no slot is null; e.g. [a,null,null] with x becomes [a,x,null].
	 */
	public static boolean replaceFirstNull(Object[] array, Object value) {
		boolean done = false;
		for (int i = 0, length = array.length; i < length; i++) {
			if (array[i] == null) {
				array[i] = value;
				done = true;
				break;
			}
		}
		return done;
	}

	/**
	 * Counts non-null slots, which for a packed array is the number of used entries.
	 */
	public static int getItemsCount(Object[] array) {
		int count = 0;
		for (Object x : array) {
			if (x != null)
				count++;
		}
		return count;
	}

	public static void clearArray(Object[] array) {
		for (int i = 0, length = array.length; i < length; i++) {
			array[i] = null;
		}
	}

	public static boolean isValidIndex(List list, int index) {
		return index >= 0 && index < list.size();
	}

	public static boolean isValidIndex(Object[] array, int index) {
		return index >= 0 && index < array.length;
	}

	/**
	 * Unlike the List overload, this one has no empty check: array.length - 1 is -1 for an empty
	 * array, so indexing throws ArrayIndexOutOfBoundsException.
	 */
	public static <T> T last(T[] array) {
		return array[array.length - 1];
	}

	public static <T> T last(List<T> array) {
		T obj = null;
		int size = array.size();
		if (size > 0) {
			obj = array.get(size - 1);
		}
		return obj;
	}
	
	public static <T> T safeGet(List<T> list, int id) {
		return isValidIndex(list, id) ? list.get(id) : null;
	}	

	public static <T> T first(List<T> array) {
		return array.size() > 0 ? array.get(0) : null;
	}

	public static <T> T first(T[] array) {
		return array.length > 0 ? array[0] : null;
	}

	/**
	 * Returns null for an empty array and skips the random draw when there is one element;
	 * otherwise nextInt(length) picks an index in 0..length-1.
	 */
	public static <T> T getRandom(T[] list) {
		int length = list.length;
		return length == 0 ? null : length == 1 ? list[0] : list[CalcUtils.random().nextInt(length)];
	}

	/**
	 * Swaps mirror pairs from both ends, with i rising from 0 and j falling from length, for
	 * length/2 iterations (length >> 1), so the middle of an odd-length array stays put; e.g.
	 * length 5 swaps (0,4) and (1,3).
	 */
	public static void reverse(Object[] items) {
		for (int i = 0, j = items.length; i < items.length >> 1; i++, j--) {
			Object tmp = items[j - 1];
			items[j - 1] = items[i];
			items[i] = tmp;
		}
	}

	/**
	 * For each index i, draws j over the whole range 0..length-1 and swaps items i and j; i == j
	 * is skipped because a self-swap changes nothing.
	 */
	public static void shuffle(Object[] items) {
		Random r = CalcUtils.random();
		int length = items.length;
		for (int i = 0; i < length; i++) {
			int j = r.nextInt(length);
			if (i != j) {
				Object tmp = items[i];
				items[i] = items[j];
				items[j] = tmp;
			}
		}
	}

	public static void shuffle(int[] items) {
		Random r = CalcUtils.random();
		int length = items.length;
		for (int i = 0; i < length; i++) {
			int j = r.nextInt(length);
			if (i != j) {
				int tmp = items[i];
				items[i] = items[j];
				items[j] = tmp;
			}
		}
	}

	/**
	 * Matches by reference (==), so an equal but distinct object is not found; returns -1 when
	 * absent.
	 */
	public static int indexOfInstance(Object[] array, Object value) {
		for (int i = 0, length = array.length; i < length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * startIndex must not be negative; a startIndex at or past the length returns -1 without
	 * scanning.
	 */
	public static int indexOfInstance(Object[] array, Object value, int startIndex) {
		for (int i = startIndex, length = array.length; i < length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Calls value.equals on each element, so value must be non-null, while null list elements are
	 * tolerated.
	 */
	public static int indexOfEquals(List list, Object value) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (value.equals(list.get(i))) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfEquals(Object[] array, Object value) {
		return indexOfEquals(array, value, 0);
	}

	public static int randomId(List l) {
		return CalcUtils.random(0, l.size());
	}

	public static int randomId(Object[] array) {
		return CalcUtils.random(0, array.length);
	}

	/**
	 * Scans from startIndex using value.equals(element), so null slots are fine but a null value
	 * throws NullPointerException.
	 */
	public static int indexOfEquals(Object[] array, Object value, int startIndex) {
		for (int i = startIndex, length = array.length; i < length; i++) {
			if (value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For each kept element, walks the tail backwards and removes later equal elements; going
	 * downward means a removal only shifts elements that were already checked, and l.size() is
	 * re-read because the list shrinks. First occurrences keep their order, e.g. [a,b,a,c,b]
	 * becomes [a,b,c].
	 */
	public static void keepUnique(List l) {
		for (int i = 0; i < l.size(); i++) {
			Object o = l.get(i);
			for (int j = l.size() - 1; j > i; j--) {
				if (o.equals(l.get(j))) {
					l.remove(j);
				}
			}
		}
		// When assertions are enabled, this rechecks the result through the array-based uniqueness
		// test.
		assert isElementsUnique(l.toArray());
	}

	/**
	 * Nulls only the first slot that holds this exact reference and leaves a hole, unlike
	 * removeInstanceWithShift, which moves later items left.
	 */
	public static void removeInstance(Object[] array, Object value) {
		for (int i = 0, length = array.length; i < length; i++) {
			if (array[i] == value) {
				array[i] = null;
				break;
			}
		}
	}

	/**
	 * After the first equal element at i, copies each following slot one step left until it copies
	 * a null, which marks the end of the packed items. E.g. removing b from [a,b,c,null,x] gives
	 * [a,c,null,null,x]: shifting stops at the first null, so x is not moved.
	 */
	public static void removeEqualsWithShift(Object[] array, Object value) {
		for (int i = 0, length = array.length; i < length; i++) {
			if (value.equals(array[i])) {
				while (i < length - 1) {
					array[i] = array[i + 1];
					if (array[i + 1] == null) {
						return;
					}
					i++;
				}
				// Reached only when the shift ran to the end without meeting a null; the last slot
				// still duplicates its left neighbour and is cleared.
				array[i] = null;
				return;
			}
		}

	}

	/**
	 * Same packed-array shift as removeEqualsWithShift, but the element is matched by reference
	 * instead of equals.
	 */
	public static void removeInstanceWithShift(Object[] array, Object value) {
		for (int i = 0, length = array.length; i < length; i++) {
			if (array[i] == value) {
				while (i < length - 1) {
					array[i] = array[i + 1];
					if (array[i + 1] == null)
						return;
					i++;
				}
				array[i] = null;
				return;
			}
		}
	}

	/**
	 * Does a single step: only the first non-null item that directly follows a null moves one slot
	 * left, then it stops. E.g. [null,null,a] becomes [null,a,null], so packing fully needs
	 * repeated calls.
	 */
	public static void collapsItems(Object[] array) {
		int n = array.length - 1;
		for (int i = 0; i < n; i++) {
			if (array[i] == null && array[i + 1] != null) {
				array[i] = array[i + 1];
				array[i + 1] = null;
				break;
			}
		}
	}

	/**
	 * Uses obj.equals, so obj must be non-null; null entries in the array are fine.
	 */
	public static boolean contains(Object[] array, Object obj) {
		boolean result = false;
		for (Object o : array) {
			if (obj.equals(o)) {
				result = true;
				break;
			}
		}
		return result;

	}

	/**
	 * Tests every pair i<j with the callback and returns the earlier element of the first matching
	 * pair, or null when no pair matches; if that element is itself null, the result looks the
	 * same as no match.
	 */
	public static <T> T findNotUnique(List<T> data, ICompareDIfferent<T, T> compare) {
		int length = data.size();
		for (int i = 0; i < length; i++) {
			T t = data.get(i);
			for (int j = i + 1; j < length; j++) {
				if (compare.compare(t, data.get(j))) {
					return t;
				}
			}
		}
		return null;
	}

	public static <T> boolean isElementsUnique(List<T> data, ICompareDIfferent<T, T> compare) {
		return findNotUnique(data, compare) == null;
	}

	public static boolean isElementsUnique(List data) {
		return findNotUnique(data) == null;
	}

	/**
	 * Calls data.get(j).equals(t), so when a null sits at any index after the first it throws
	 * NullPointerException once the scan reaches it; the cost is O(n²) comparisons.
	 */
	public static <T> T findNotUnique(List<T> data) {
		int length = data.size();
		for (int i = 0; i < length; i++) {
			T t = data.get(i);
			for (int j = i + 1; j < length; j++) {
				if (data.get(j).equals(t)) {
					return t;
				}
			}
		}
		return null;
	}

	public static <T> boolean isElementsUnique(T[] data) {
		return findNotUnique(data) == null;
	}

	public static <T> T findNotUnique(T[] data) {
		int length = data.length;
		for (int i = 0; i < length; i++) {
			T t = data[i];
			for (int j = i + 1; j < length; j++) {
				if (data[j].equals(t)) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Null list arguments are skipped rather than throwing.
	 */
	public static void clear(List... lists) {
		for (List l : lists) {
			if (l != null) l.clear();
		}
	}

	public static <T> void addAll(List<T> list, T[] data) {
		if (data == null || data.length == 0) return;
		for (T item : data) {
			list.add(item);
		}
	}

	/**
	 * Appends at most maxCount leading items, and a maxCount above the array length is clamped,
	 * e.g. 10 with a 3-item array adds all 3; a negative maxCount adds nothing because the loop
	 * condition fails at once.
	 */
	public static <T> void addAll(List<T> list, T[] data, int maxCount) {
		if (maxCount == 0 || data == null || data.length == 0) return;
		if (maxCount >= data.length) maxCount = data.length;
		for (int i = 0; i < maxCount; i++) {
			list.add(data[i]);
		}
	}


	/**
	 * The result comes from ReflectHelper.createArray(keysClass, n1 + n2), and m1 is copied ahead
	 * of m2; System.arraycopy throws ArrayStoreException if an element is not assignable to the
	 * result's component type.
	 */
	public static <T> T[] merge(T[] m1, T[] m2, Class<T> keysClass) {
		int n1 = m1.length;
		int n2 = m2.length;
		T[] merge = ReflectHelper.createArray(keysClass, n1 + n2);
		System.arraycopy(m1, 0, merge, 0, n1);
		System.arraycopy(m2, 0, merge, n1, n2);
		return merge;
	}

	public static int[] merge(int[] m1, int[] m2) {
		int n1 = m1.length;
		int n2 = m2.length;
		int[] merge = new int[n1 + n2];
		System.arraycopy(m1, 0, merge, 0, n1);
		System.arraycopy(m2, 0, merge, n1, n2);
		return merge;
	}

	/**
	 * Repeats full adjacent-pair passes until a pass makes no swap; only strictly greater pairs
	 * (compare > 0) are swapped, so equal elements keep their relative order. An empty or
	 * one-element array gives n <= 0 and finishes after one empty pass.
	 */
	public static <T> void bubbleSort(T[] array, Comparator<T> c) {
		int n = array.length - 1;
		boolean sorting = true;
		while (sorting) {
			sorting = false;
			for (int i = 0; i < n; i++) {
				T t = array[i];
				T t1 = array[i + 1];
				if (c.compare(t, t1) > 0) {
					array[i] = t1;
					array[i + 1] = t;
					sorting = true;
				}
			}
		}
	}

	/**
	 * List version of the same algorithm; the cost of each get and set depends on the list
	 * implementation.
	 */
	public static <T> void bubbleSort(List<T> array, Comparator<T> c) {
		int n = array.size() - 1;
		boolean sorting = true;
		while (sorting) {
			sorting = false;
			for (int i = 0; i < n; i++) {
				T t = array.get(i);
				T t1 = array.get(i + 1);
				if (c.compare(t, t1) > 0) {
					array.set(i, t1);
					array.set(i + 1, t);
					sorting = true;
				}
			}
		}
	}

	/**
	 * Removes from the end until the size is at most limit, running size - limit times: e.g. size
	 * 7 with limit 4 removes the last 3 items. The list passed in is modified and returned.
	 */
	public static <T> List<T> limit(List<T> list, int limit) {
		for (int i = limit + 1, size = list.size(); i <= size; i++) {
			list.remove(list.size() - 1);
		}
		return list;
	}

	/**
	 * Appends into copyTo without clearing it, so its existing items stay in front.
	 */
	public static <T> List<T> copy(List<T> copyFrom, ArrayList<T> copyTo) {
		copyTo.addAll(copyFrom);
		return copyTo;
	}

	/**
	 * Takes the component type from the runtime class of values[0], so values[0] must be non-null
	 * and every copied item must be an instance of that class, or arraycopy throws
	 * ArrayStoreException.
	 */
	public static <T> T[] subArray(T[] values, int start, int count) {
		return subArray((Class<T>) values[0].getClass(), values, start, count);
	}

	/**
	 * newArray builds one instance per slot before arraycopy overwrites them all; a class without
	 * an accessible no-arg constructor only produces printed stack traces.
	 */
	public static <T> T[] subArray(Class<T> clazz, T[] values, int start, int count) {
		assert count > 0;
		T[] result = newArray(clazz, count);
		System.arraycopy(values, start, result, 0, count);
		return result;
	}

	/**
	 * Copies min(values.length, copyTo.length) leading items and leaves the rest of copyTo
	 * unchanged; a null source is a no-op.
	 */
	public static <T> void copy(T[] values, T[] copyTo) {
		assert copyTo != null;
		if (values != null) {
			int length = Math.min(values.length, copyTo.length);
			if (length > 0) {
				System.arraycopy(values, 0, copyTo, 0, length);
			}
		}
	}

	/**
	 * Returns a new array of the same length holding the same String references, or null for null
	 * input.
	 */
	public static String[] copy(String[] values) {
		final String[] res;
		if (values == null) {
			res = null;
		} else {
			final int length = values.length;
			res = new String[length];
			if (length > 0) {
				System.arraycopy(values, 0, res, 0, length);
			}
		}
		return res;
	}

	public static int[] copy(int[] values) {
		final int[] res;
		if (values == null) {
			res = null;
		} else {
			final int length = values.length;
			res = new int[values.length];
			if (length > 0) {
				System.arraycopy(values, 0, res, 0, length);
			}
		}
		return res;
	}

	public static float[] copy(float[] values) {
		final float[] res;
		if (values == null) {
			res = null;
		} else {
			final int length = values.length;
			res = new float[values.length];
			if (length > 0) {
				System.arraycopy(values, 0, res, 0, length);
			}
		}
		return res;
	}

	/**
	 * Returns the input itself, not a copy, when it is null or empty; copyTo is reused only when
	 * its length matches exactly, and otherwise a fresh copy is returned, so callers must use the
	 * return value.
	 */
	public static int[] copyWithExactSize(int[] values, int[] copyTo) {
		if (values == null || values.length == 0) {
			return values;
		}
		// если размер цели изначально указан неправильно
		if (copyTo == null || copyTo.length != values.length) {
			return copy(values);
		}
		copy(values, copyTo);
		return copyTo;
	}

	/**
	 * Same return rules as the int[] overload.
	 */
	public static String[] copyWithExactSize(String[] values, String[] copyTo) {
		if (values == null || values.length == 0) {
			return values;
		}
		// если размер цели изначально указан неправильно
		if (copyTo == null || copyTo.length != values.length) {
			return copy(values);
		}
		copy(values, copyTo);
		return copyTo;
	}

	public static int[] copy(int[] values, int[] copyTo) {
		if (values != null) {
			int length = Math.min(values.length, copyTo.length);
			if (length > 0) {
				System.arraycopy(values, 0, copyTo, 0, length);
			}
		}
		return copyTo;
	}

	/**
	 * Boxes each int into copyTo, up to the shorter of the two lengths.
	 */
	public static Integer[] copy(int[] values, Integer[] copyTo) {
		if (values != null) {
			int length = Math.min(values.length, copyTo.length);
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					copyTo[i] = values[i];
				}
			}
		}
		return copyTo;
	}

	/**
	 * Unboxes up to the shorter length and writes 0 where a source element is null.
	 */
	public static int[] copy(Integer[] values, int[] copyTo) {
		if (values != null) {
			int length = Math.min(values.length, copyTo.length);
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					copyTo[i] = values[i] == null ? 0:values[i];
				}
			}
		}
		return copyTo;
	}

	public static String[] copy(String[] values, String[] copyTo) {
		if (values != null) {
			int length = Math.min(values.length, copyTo.length);
			if (length > 0) {
				System.arraycopy(values, 0, copyTo, 0, length);
			}
		}
		return copyTo;
	}

	/**
	 * Builds the result with ReflectHelper.createArray(componentClass, length) and fills it by a
	 * shallow arraycopy; null input gives null.
	 */
	public static <T> T[] copy(T[] values, Class<T> componentClass) {
		final T[] res;
		if (values == null) {
			res = null;
		} else {
			final int length = values.length;
			res = ReflectHelper.createArray(componentClass, length);
			if (length > 0) {
				System.arraycopy(values, 0, res, 0, length);
			}
		}
		return res;
	}

	/**
	 * For an empty array the last index is -1.
	 */
	public static boolean isLastIndex(Object[] array, int id) {
		return id == array.length - 1;
	}
	public static boolean isLastIndex(List<?> list, int id) {
		return id == list.size() - 1;
	}

	/**
	 * True when every item of contains matches at least one element through compare, and an empty
	 * contains gives true. A shorter elements list returns false before any comparison even when
	 * one element could match several keys, e.g. elements [a] with contains [a,a] gives false.
	 */
	public static <T, S> boolean containsAll(List<T> elements, List<S> contains, ICompareDIfferent<T, S> compare) {
		int containsLength = contains.size();
		boolean result = false;
		int size = elements.size();
		if (size >= containsLength) {
			S m2;

			for (int i = 0; i < containsLength; i++) {
				m2 = contains.get(i);
				boolean containsM2;
				containsM2 = false;
				for (int j = 0; j < size; j++) {
					if (compare.compare(elements.get(j), m2)) {
						containsM2 = true;
						break;
					}
				}
				if (!containsM2) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Returns a growable ArrayList, unlike the fixed-size view from Arrays.asList.
	 */
	public static <T> List<T> asList(T... objects) {
		final ArrayList<T> list = new ArrayList<>(objects.length);
		for (T o : objects) {
			list.add(o);
		}
		return list;
	}

	/**
	 * Array-of-keys variant with the same length precheck and the same true result for empty keys
	 * as the List overload.
	 */
	public static <T, S> boolean containsAll(List<T> elements, S[] contains, ICompareDIfferent<T, S> compare) {
		int containsLength = contains.length;
		boolean result = false;
		int size = elements.size();
		if (size >= containsLength) {
			boolean containsM2;
			for (S m2 : contains) {
				containsM2 = false;
				for (int i = 0; i < size; i++) {
					if (compare.compare(elements.get(i), m2)) {
						containsM2 = true;
						break;
					}
				}
				if (!containsM2) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}
	/**
	 * Stops at the first element the callback accepts; an empty array gives false.
	 */
	public static <T, S> boolean contains(T[] elements, S contains, ICompareDIfferent<T, S> compare) {
		boolean has = false;
		for (T element : elements) {
			if (compare.compare(element, contains)) {
				has = true;
				break;
			}
		}
		return has;
	}

	/** returns first element matching contains, or null if not found */
	public static <T, S> T find(T[] elements, S contains, ICompareDIfferent<T, S> compare) {
		// A matching element that is null is returned as null, the same as no match.
		for (int i = 0, elementsLength = elements.length; i < elementsLength; i++) {
			final T element = elements[i];
			if (compare.compare(element, contains)) {
				return element;
			}
		}
		return null;
	}
	/** removes null elements from the list in place and returns it */
	public static <T> List<T> removeNullElements(List<T> l) {
		if (l != null) {
			// Walks from the end so that each remove(i) shifts only elements already checked and
			// the indices still to visit stay valid; a null list is returned as null.
			for (int i = l.size() - 1; i >= 0; i--) {
				T e = l.get(i);
				if (e == null) {
					l.remove(i);
				}
			}
		}
		return l;
	}

	/**
	 * List counterpart of the array find: first accepted element in index order, or null.
	 */
	public static <T, S> T find(List<T> elements, S contains, ICompareDIfferent<T, S> compare) {
		for (int i = 0, elementsSize = elements.size(); i < elementsSize; i++) {
			final T element = elements.get(i);
			if (compare.compare(element, contains)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Same length precheck as the List overloads: more keys than elements yields false at once.
	 */
	public static <T, S> boolean containsAll(T[] elements, S[] contains, ICompareDIfferent<T, S> compare) {
		boolean result = false;

		if (elements.length >= contains.length) {
			boolean containsM2;
			for (S m2 : contains) {
				containsM2 = false;
				for (T m1 : elements) {
					if (compare.compare(m1, m2)) {
						containsM2 = true;
						break;
					}
				}
				if (!containsM2) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * First checks that every value survives a round trip through short (-32768..32767) and
	 * returns null if any does not, so nothing is truncated; e.g. 40000 casts to -25536 and fails
	 * the check.
	 */
	public static short[] asShortArray(int[] data) {
		for (int i : data) {
			if ((short) i != i) {
				return null;
			}
		}
		final int length = data.length;
		short[] shorts = new short[length];
		for (int i = 0; i < length; i++) {
			shorts[i] = (short) data[i];
		}
		return shorts;
	}

	/**
	 * Same two-pass check for the byte range -128..127; e.g. 200 casts to -56, so the method
	 * returns null.
	 */
	public static byte[] asByteArray(int[] data) {
		for (int i : data) {
			if ((byte) i != i) {
				return null;
			}
		}
		final int length = data.length;
		byte[] shorts = new byte[length];
		for (int i = 0; i < length; i++) {
			shorts[i] = (byte) data[i];
		}
		return shorts;
	}

	/**
	 * Widens each byte with sign extension, so byte -1 becomes int -1, not 255.
	 */
	public static int[] asIntArray(byte[] data) {
		int[] res = new int[data.length];
		for (int i = 0, resLength = res.length; i < resLength; i++) {
			res[i] = data[i];
		}
		return res;
	}

	public static int[] asIntArray(short[] data) {
		int[] res = new int[data.length];
		for (int i = 0, resLength = res.length; i < resLength; i++) {
			res[i] = data[i];
		}
		return res;
	}

	/**
	 * Maps a flat index onto a grid of sizeX columns stored row by row: x = index % sizeX and y =
	 * index / sizeX, so with 4 columns and 3 rows index 6 is (2,1). Neighbour methods return the
	 * neighbour's flat index, or -1 when it would fall off the grid; down lowers y and up raises
	 * it.
	 */
	public static class As2DArray {
		public final int sizeX;
		public final int sizeY;

		/**
		 * The first argument becomes sizeX, the column count.
		 */
		public As2DArray(int sizeXY,int sizeY) {
			this.sizeX = sizeXY;
			this.sizeY = sizeY;

		}

		public int asX(int  index) {
			assert index < sizeX*sizeY;
			return index % sizeX;
		}

		public int asY(int  index) {
			assert index < sizeX*sizeY;
			return index / sizeX;
		}

		/**
		 * Returns -1 at x == 0 so the step never wraps to the last cell of the previous row.
		 */
		public int left(int positionId) {
			return asX(positionId) > 0 ? (positionId - 1) : -1;
		}

		/**
		 * Subtracting one row width gives the cell one row lower; a negative result means
		 * positionId was in row 0.
		 */
		public int down(int positionId) {
			int id = positionId - sizeX;
			return id < 0 ? -1: id;
		}

		/**
		 * The x test stops a wrap into the next row and the bound test stops a step past the last
		 * cell; with 4 columns, index 3 (x = 3) returns -1 instead of 4.
		 */
		public int right(int positionId) {
			return positionId + 1 < sizeX*sizeY && asX(positionId) + 1 < sizeX ? positionId + 1 : -1;
		}

		/**
		 * Returns -1 when adding a row width passes the last flat index, sizeX*sizeY - 1.
		 */
		public int up(int positionId) {
			int id = positionId + sizeX;
			return id >= sizeX*sizeY ? -1 : id;
		}

		/**
		 * Diagonal moves apply the vertical step first, then the horizontal one, and pass a -1
		 * from the vertical step through unchanged.
		 */
		public int downRight(int positionId) {
			int p = down(positionId);
			return  p >= 0 ? right(p) : p;
		}

		public int downLeft(int positionId) {
			int p = down(positionId);
			return  p >= 0 ? left(p) : p;
		}

		public int upLeft(int positionId) {
			int p = up(positionId);
			return p >= 0 ? left(p) : p;
		}

		public int upRight(int positionId) {
			int p = up(positionId);
			return p >= 0 ? right(p) : p;
		}

		public boolean positionIs(int id,int x, int y) {
			return asX(id) == x && asY(id) == y;
		}
	}


	/**
	 * Runs action on each element that compare accepts, passing a zero-based count of matches as
	 * the index, and stops early when action returns false. Returns the last element read, matched
	 * or not: the one on which action returned false, otherwise the final list element, or null
	 * for an empty list.
	 */
	public static <T, S> T forEach(List<T> list, S c, ICompareDIfferent<T, S> compare, IEachElementAction<T> action) {
		T e = null;
		// counts only the elements that matched compare
		int count = 0;
		for (int i = 0, size = list.size(); i < size; i++) {
			e = list.get(i);
			if (compare.compare(e, c)) {
				if (!action.run(e, count++)) {
					break;
				}
			}
		}
		return e;
	}

	/**
	 * In the find and contains methods, o1 is the element from the searched collection and o2 is
	 * the key passed by the caller; findNotUnique passes two elements of the same list.
	 */
	public interface ICompareDIfferent<T, S> {
		boolean compare(T o1, S o2);
	}

	/**
	 * Return false to stop forEach early; i counts matched elements only.
	 */
	public interface IEachElementAction<T> {
		boolean run(T element, int i);
	}
}
