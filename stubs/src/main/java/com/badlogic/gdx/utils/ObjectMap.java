// Stand-in for libGDX 0.9.6's ObjectMap: a hash map with a public size and iterable keys/values views.
package com.badlogic.gdx.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ObjectMap<K, V> {
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
	public int size;

	public V put(K key, V value) {
		V old = map.put(key, value);
		size = map.size();
		return old;
	}

	public V get(K key) {
		return map.get(key);
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public void clear() {
		map.clear();
		size = 0;
	}

	public Values<V> values() {
		return new Values<V>(map.values().iterator());
	}

	public Keys<K> keys() {
		return new Keys<K>(map.keySet().iterator());
	}

	public static class Values<V> implements Iterable<V>, Iterator<V> {
		private final Iterator<V> it;

		Values(Iterator<V> it) {
			this.it = it;
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public V next() {
			return it.next();
		}

		public void remove() {
			it.remove();
		}

		public Iterator<V> iterator() {
			return this;
		}
	}

	public static class Keys<K> implements Iterable<K>, Iterator<K> {
		private final Iterator<K> it;

		Keys(Iterator<K> it) {
			this.it = it;
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public K next() {
			return it.next();
		}

		public void remove() {
			it.remove();
		}

		public Iterator<K> iterator() {
			return this;
		}
	}
}
