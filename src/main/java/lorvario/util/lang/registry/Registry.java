package lorvario.util.lang.registry;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.IdAware;

/**
 * Ordered collection that allows to iterate over it without fear of
 * concurrent modification.
 */
public interface Registry<E> extends Iterable<E> {

	/**
	 * Callbacks around every add and remove. The before methods run while the element is not yet
	 * added or is still present. The after methods run once the change is made.
	 */
	public interface Listener<E> {

		/**
		 * No-op implementation, so a listener can override only the callbacks it needs.
		 */
		public static class Adapter<E> implements Listener<E> {

			@Override
			public void beforeAdd(Registry<E> registry, E element) {
			}

			@Override
			public void afterAdd(Registry<E> registry, E element) {
			}

			@Override
			public void beforeRemove(Registry<E> registry, E element) {
			}

			@Override
			public void afterRemove(Registry<E> registry, E element) {
			}

		}

		public void beforeAdd(Registry<E> registry, E element);

		public void afterAdd(Registry<E> registry, E element);

		public void beforeRemove(Registry<E> registry, E element);

		public void afterRemove(Registry<E> registry, E element);

	}

	public interface Map<T extends IdAware<K>, K> extends Registry<T> {

		public T find(K id);

		public T get(K id);

	}

	public void addListener(Listener<E> listener);

	public void removeListener(Listener<E> listener);

	public void add(E element, int index);

	public void add(E element);

	/**
	 * A null comparator appends the element at the end. Otherwise the element goes after an equal
	 * element found by binary search.
	 */
	public void add(E element, Comparator<E> comparator);

	public void addFirst(E element);

	public void addAll(Collection<E> source);

	public void remove(E element);

	public E remove(int index);

	public void removeAll();

	public boolean contains(E element);

	/**
	 * Releases an iterator obtained from this registry. This is needed when a loop stops before
	 * hasNext returns false.
	 */
	public void terminateIterator(Iterator<E> iterator);

	public void forEach(Callable.CP<E> callback);

	public boolean iterating();

	public int size();

	public E get(int index);

	public int indexOf(E element);

	public boolean isEmpty();

	/**
	 * Finds previous element for <code>element</code>, or null, if
	 * <code>element</code> is null, or <code>element</code> is first in this
	 * elements
	 * 
	 * @see #indexOf(Object)
	 */
	public E findPrev(E element);

	/**
	 * Finds next element for <code>element</code>, or null, if
	 * <code>element</code> is null, or <code>element</code> is last in this
	 * elements
	 * 
	 * @see #indexOf(Object)
	 */
	public E findNext(E element);

	public void sort(Comparator<? super E> comparator);

	/**
	 * Creates an array of the specified component type.
	 */
	public E[] toArray(Class<E> type);

	public Comparator<E> getComparator();

	public void setComparator(Comparator<E> comparator);

	/**
	 * A view of the elements that reflects later changes and rejects modification.
	 */
	List<E> readOnlyList();

}
