// Stand-in for libGDX 0.9.6's Pool: keeps freed objects for reuse; subclasses create new ones.
package com.badlogic.gdx.utils;

import java.util.ArrayList;

public abstract class Pool<T> {
	private final int max;
	private final ArrayList<T> freeObjects;

	public Pool() {
		this(16, Integer.MAX_VALUE);
	}

	public Pool(int initialCapacity, int max) {
		this.max = max;
		freeObjects = new ArrayList<T>(initialCapacity);
	}

	protected abstract T newObject();

	/** A freed object if there is one, else a new one. */
	public T obtain() {
		return freeObjects.isEmpty() ? newObject() : freeObjects.remove(freeObjects.size() - 1);
	}

	/** Keeps the object for reuse unless the pool already holds max objects. */
	public void free(T object) {
		if (object == null) throw new IllegalArgumentException("object cannot be null.");
		if (freeObjects.size() < max) freeObjects.add(object);
	}

	public void free(Array<T> objects) {
		for (int i = 0; i < objects.size; i++)
			free(objects.items[i]);
	}
}
