/*
 * Makes each registry operation hold this instance's monitor for the whole inherited call, so add,
 * remove, lookups and iterator creation from different threads do not interleave. Java monitors
 * are reentrant, so the nested chain from add to add(element, comparator) to add(element, index)
 * takes the same lock again without blocking.
 */
package lorvario.util.lang.registry;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lorvario.util.lang.Callable;

public class SynchronizedRegistryImpl<E> extends RegistryImpl<E> {

	@Override
	public synchronized void addListener(Listener<E> listener) {
		super.addListener(listener);
	}

	@Override
	public synchronized void removeListener(Listener<E> listener) {
		super.removeListener(listener);
	}

	/**
	 * Left unsynchronized: this hook is called only from within add and remove, which already hold
	 * the lock.
	 */
	@Override
	protected void onElementRemoved(E element, int index) {
		super.onElementRemoved(element, index);
	}

	@Override
	protected void onElementInserted(E element, int index) {
		super.onElementInserted(element, index);
	}

	@Override
	public synchronized void add(E element, int index) {
		super.add(element, index);
	}

	@Override
	public synchronized void add(E element) {
		super.add(element);
	}

	@Override
	public synchronized void add(E element, Comparator<E> comparator) {
		super.add(element, comparator);
	}

	@Override
	public synchronized void addFirst(E element) {
		super.addFirst(element);
	}

	@Override
	public synchronized void addAll(Collection<E> source) {
		super.addAll(source);
	}

	@Override
	public synchronized void remove(E element) {
		super.remove(element);
	}

	@Override
	public synchronized E remove(int index) {
		return super.remove(index);
	}

	@Override
	public synchronized void removeAll() {
		super.removeAll();
	}

	@Override
	public synchronized boolean contains(E element) {
		return super.contains(element);
	}

	/**
	 * Only obtaining the iterator holds the lock; its hasNext and next do not take it, except that
	 * hasNext calls the synchronized terminateIterator when it reaches the end.
	 */
	@Override
	public synchronized Iterator<E> iterator() {
		return super.iterator();
	}

	@Override
	public synchronized void terminateIterator(Iterator<E> iterator) {
		super.terminateIterator(iterator);
	}

	/**
	 * The lock is held for the whole loop, callbacks included; since it is reentrant, a callback
	 * on the same thread may call other registry methods.
	 */
	@Override
	public synchronized void forEach(Callable.CP<E> callback) {
		super.forEach(callback);
	}

	@Override
	public synchronized boolean iterating() {
		return super.iterating();
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized E get(int index) {
		return super.get(index);
	}

	@Override
	public synchronized int indexOf(E element) {
		return super.indexOf(element);
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public synchronized E findPrev(E element) {
		return super.findPrev(element);
	}

	@Override
	public synchronized E findNext(E element) {
		return super.findNext(element);
	}

	@Override
	public synchronized void sort(Comparator<? super E> comparator) {
		super.sort(comparator);
	}

	@Override
	public synchronized E[] toArray(Class<E> type) {
		return super.toArray(type);
	}

	@Override
	public synchronized Comparator<E> getComparator() {
		return super.getComparator();
	}

	@Override
	public synchronized void setComparator(Comparator<E> comparator) {
		super.setComparator(comparator);
	}

	/**
	 * The returned view is not synchronized itself, so reads through it do not take this monitor.
	 */
	@Override
	public synchronized List<E> readOnlyList() {
		return super.readOnlyList();
	}

}
