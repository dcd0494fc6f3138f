/*
 * Adds lookup by id to the registry: the insert and remove hooks keep a HashMap from each
 * element's id to the element in step with the list. get throws NullPointerException for an
 * unknown id, while find returns null.
 */
package lorvario.util.lang.registry;

import java.util.HashMap;

import lorvario.util.lang.IdAware;

/**
 * Not thread safe
 */
public class RegistryMapImpl<E extends IdAware<K>, K> extends RegistryImpl<E> implements
		Registry.Map<E, K> {

	HashMap<K, E> map = new HashMap<K, E>();

	@Override
	protected void onElementRemoved(E element, int index) {
		assert map.containsKey(element.getId());
		assert map.containsValue(element);
		assert map.get(element.getId()) == element;
		map.remove(element.getId());
	}

	@Override
	protected void onElementInserted(E element, int index) {
		// Ids must be non-null and unique across the registry.
		assert element.getId() != null;
		assert !map.containsKey(element.getId());
		assert !map.containsValue(element);
		map.put(element.getId(), element);
	}

	@Override
	public E get(K id) {
		E res = map.get(id);
		if (res == null) {
			throw new NullPointerException("Element not found for id=" + id);
		}
		return res;
	}

	public E find(K id) {
		return map.get(id);
	}

}
