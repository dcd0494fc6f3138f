// Stand-in for libGDX 0.9.6's Array: a resizable ordered array with a public size.
package com.badlogic.gdx.utils;

public class Array<T> {
	public T[] items;
	public int size;

	@SuppressWarnings("unchecked")
	public Array(int capacity) {
		items = (T[]) new Object[Math.max(capacity, 1)];
	}

	public void add(T value) {
		if (size == items.length) items = java.util.Arrays.copyOf(items, size * 2);
		items[size++] = value;
	}

	public T get(int index) {
		if (index >= size) throw new IndexOutOfBoundsException(String.valueOf(index));
		return items[index];
	}

	/** With identity, compares by ==, otherwise by equals(). */
	public boolean contains(T value, boolean identity) {
		return indexOf(value, identity) != -1;
	}

	public boolean removeValue(T value, boolean identity) {
		int index = indexOf(value, identity);
		if (index == -1) return false;
		size--;
		System.arraycopy(items, index + 1, items, index, size - index);
		items[size] = null;
		return true;
	}

	private int indexOf(T value, boolean identity) {
		for (int i = 0; i < size; i++)
			if (identity || value == null ? items[i] == value : value.equals(items[i])) return i;
		return -1;
	}

	public void clear() {
		java.util.Arrays.fill(items, 0, size, null);
		size = 0;
	}
}
