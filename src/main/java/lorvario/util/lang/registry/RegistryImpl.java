/*
 * Keeps elements in an ArrayList and hands out pooled cursor iterators that stay valid while the
 * list changes: every insert or remove walks the live iterators and shifts their cursors, so a
 * loop may add or remove elements of the registry itself. Add and remove follow the same order:
 * the listeners' before hooks, the list change, the subclass hook, cursor adjustment, then the
 * listeners' after hooks. With assertions enabled, beginOperation and endOperation reject null,
 * duplicate or absent elements and nested add/remove calls made from listener callbacks. Iterators
 * come from a pool and go back to it when hasNext reaches the end or terminateIterator is called.
 */
package lorvario.util.lang.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lorvario.util.lang.Allocation;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.pool.impl.PoolImpl;

/**
 * Not synchronized, synchronize outside if needed
 */
public class RegistryImpl<E> implements Registry<E> {

	/**
	 * Index-based iterator: cursor is the index of the next element to return, and hasNextFlag
	 * caches the answer of hasNext, with null meaning it has not been computed yet.
	 */
	class ElementIterator implements Iterator<E> {

		int cursor;

		E current;

		Boolean hasNextFlag;

		Allocation allocation = Allocation.$();

		@Override
		public boolean hasNext() {
			assert iterators.contains(this);
			boolean hasNext = false;
			// The cached flag spares repeated hasNext calls a recheck; on reaching the end the
			// iterator is unregistered and pooled, so it must not be used after hasNext returns
			// false.
			if (hasNextFlag != null) {
				hasNext = hasNextFlag;
			} else if (hasNextFlag = cursor < elements.size()) {
				hasNext = hasNextFlag;
			} else {
				terminateIterator(this);
			}
			return hasNext;
		}

		@Override
		public E next() {
			assert iterators.contains(this);
			assert hasNextFlag != null && hasNextFlag : "Called next() without hasNext() check";
			// Clearing the flag makes the next hasNext compare against the current size, which may
			// change during the loop body.
			hasNextFlag = null;
			current = elements.get(cursor++);
			return current;
		}

		@Override
		public void remove() {
			assert current != null : "No element to remove";
			RegistryImpl.this.remove(current);
		}

		public void adjustCursorOnRemove(int removedIndex) {
			// Only removals before the cursor pull the next element down; e.g. cursor 3 with index
			// 1 removed gives cursor 2, so the element that was at index 3 is still visited.
			if (removedIndex < cursor) {
				cursor--;
				// hasNext might change its state!
				hasNextFlag = null;
			}
		}

		public void adjustCursorOnInsert(int insertedIndex) {
			// An insert at an index below the cursor pushes the next element up by one; an insert
			// exactly at the cursor leaves it unchanged, so the new element is returned next.
			if (insertedIndex < cursor) {
				cursor++;
				// hasNext might change its state!
				hasNextFlag = null;
			}
		}

	}

	Comparator<E> comparator;

	final List<Listener<E>> listeners = new ArrayList<Listener<E>>();

	final List<E> elements = new ArrayList<E>();

	final List<ElementIterator> iterators = new ArrayList<ElementIterator>();

	/**
	 * Reuses ElementIterator instances so each iteration does not need a new iterator object.
	 */
	final Pool<ElementIterator> iteratorPool = new PoolImpl<ElementIterator>(
			new Callable.CR<ElementIterator>() {

				@Override
				public ElementIterator call() {
					return createIterator();
				}

				public ElementIterator createIterator() {
					return new ElementIterator();
				}
			});

	/**
	 * Lazily created view over elements, filled in by readOnlyList.
	 */
	List<E> readOnlyElements;

	@Override
	public void addListener(Listener<E> listener) {
		assert !listeners.contains(listener) : "Listener already added: " + listener;
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener<E> listener) {
		assert listeners.contains(listener) : "Listener not added: " + listener;
		listeners.remove(listener);
	}

	/**
	 * Element of the add or remove in progress; it is set and cleared only inside assert
	 * statements, so with assertions disabled it stays null.
	 */
	E operationElement;

	/**
	 * Validates method contract and disables reentrant calls.
	 */
	private boolean beginOperation(E element, boolean addOperation) {
		assert operationElement == null : "Add/remove operation already in progress, recursive calls not allowed";
		assert element != null : "Element must not be null";
		if (addOperation) {
			assert !elements.contains(element) : "Element already in registry: " + element;
		} else {
			assert elements.contains(element) : "Element not in registry: " + element;
		}
		operationElement = element;
		return true;
	}

	/**
	 * Validates method contract and enables reentrant calls.
	 */
	private boolean endOperation(E element) {
		assert operationElement != null;
		assert operationElement == element;
		operationElement = null;
		return true;
	}

	protected void onElementRemoved(E element, int index) {
	}

	protected void onElementInserted(E element, int index) {
	}

	/**
	 * @param index
	 *            Index for the element, <code>0<=index<=size()</code>.
	 */
	@Override
	public void add(E element, int index) {
		assert index >= 0;
		assert index <= elements.size();
		// Because beginOperation runs inside assert, the contract checks and the reentrancy guard
		// apply only when assertions are enabled.
		assert beginOperation(element, true);

		for (int i = 0; i < listeners.size(); i++) {
			Listener<E> listener = listeners.get(i);
			listener.beforeAdd(this, element);
		}
		elements.add(index, element);
		onElementInserted(element, index);
		// Cursors are shifted before the afterAdd callbacks, so every registered iterator already
		// matches the new list when listeners are notified.
		for (int i = 0; i < iterators.size(); i++) {
			iterators.get(i).adjustCursorOnInsert(index);
		}
		for (int i = 0; i < listeners.size(); i++) {
			Listener<E> listener = listeners.get(i);
			listener.afterAdd(this, element);
			assert contains(element);
		}

		assert endOperation(element);
	}

	@Override
	public void add(E element) {
		Comparator<E> comparator = this.comparator;
		add(element, comparator);
	}

	@Override
	public void add(E element, Comparator<E> comparator) {
		int indexToAdd;
		if (comparator == null) {
			indexToAdd = elements.size();
		} else {
			// binarySearch needs elements already sorted by this comparator; a miss returns
			// -(insertion point)-1, e.g. -3 gives index 2, and a hit inserts just after the equal
			// element it found.
			indexToAdd = Collections.binarySearch(elements, element,
					comparator);
			if (indexToAdd < 0) {
				indexToAdd = -indexToAdd - 1;
			} else {
				indexToAdd = indexToAdd + 1;
			}
		}
		add(element, indexToAdd);
	}

	@Override
	public void addFirst(E element) {
		add(element, 0);
	}

	@Override
	public void addAll(Collection<E> elements) {
		for (E element : elements) {
			add(element);
		}
	}

	@Override
	public void remove(E element) {
		// An absent element gives index -1, which the list rejects in get with an
		// IndexOutOfBoundsException.
		remove(elements.indexOf(element));
	}

	@Override
	public E remove(int index) {
		E element = get(index);

		assert beginOperation(element, false);
		for (int i = 0; i < listeners.size(); i++) {
			Listener<E> listener = listeners.get(i);
			listener.beforeRemove(this, element);
		}
		elements.remove(element);
		onElementRemoved(element, index);
		for (int i = 0; i < iterators.size(); i++) {
			iterators.get(i).adjustCursorOnRemove(index);
		}
		for (int i = 0; i < listeners.size(); i++) {
			Listener<E> listener = listeners.get(i);
			listener.afterRemove(this, element);
		}
		assert endOperation(element);

		return element;
	}

	@Override
	public void removeAll() {
		// Each removal happens at index 0, below the cursor of 1, so the cursor steps back to 0
		// and the loop keeps reading the new first element until the list is empty.
		for (E element : this) {
			remove(element);
		}
	}

	@Override
	public boolean contains(E element) {
		return elements.contains(element);
	}

	public Iterator<E> iterator() {
		// A pooled iterator may hold state from its previous use, so all of its fields are reset
		// before it is registered for cursor adjustment.
		ElementIterator result = iteratorPool.get();
		result.hasNextFlag = null;
		result.cursor = 0;
		result.current = null;
		iterators.add(result);
		return result;
	}

	/**
	 * Must be called when a loop stops before hasNext returns false; until then the iterator stays
	 * registered, keeps iterating() true and keeps receiving cursor adjustments.
	 */
	public void terminateIterator(Iterator<E> iterator) {
		ElementIterator elementIterator = (ElementIterator) iterator;
		assert iterators.contains(elementIterator);
		iterators.remove(elementIterator);
		elementIterator.hasNextFlag = null;
		elementIterator.cursor = 0;
		elementIterator.current = null;
		iteratorPool.put(elementIterator);
	}

	@Override
	public void forEach(Callable.CP<E> callback) {
		for (E element : this) {
			callback.call(element);
		}
	}

	@Override
	public boolean iterating() {
		return !iterators.isEmpty();
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public E get(int index) {
		return elements.get(index);
	}

	public int indexOf(E element) {
		return elements.indexOf(element);
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public E findPrev(E element) {
		int index = indexOf(element);
		E result = null;
		if (index > 0) {
			// Index 0 (the first element) and -1 (an absent element) both leave the result null.
			result = get(--index);
		}
		return result;
	}

	public E findNext(E element) {
		int index = indexOf(element);
		E result = null;
		if (index != -1) {
			// The last element yields null, as does an absent one.
			if (index != size() - 1) {
				result = get(++index);
			}
		}
		return result;
	}

	public void sort(Comparator<? super E> comparator) {
		// Sorting reorders elements without adjusting any cursor, so no iterator may be active.
		assert !iterating();
		Collections.sort(elements, comparator);
	}

	public E[] toArray(Class<E> type) {
		return LangHelper.toArray(type, elements);
	}

	@Override
	public Comparator<E> getComparator() {
		return comparator;
	}

	@Override
	public void setComparator(Comparator<E> comparator) {
		this.comparator = comparator;
	}

	@Override
	public List<E> readOnlyList() {
		List<E> l = readOnlyElements;
		// The unmodifiable view reflects later changes to elements, so one instance is created
		// once and reused.
		if (l == null) {
			l = Collections.unmodifiableList(elements);
			readOnlyElements = l;
		}
		return l;
	}

}
