package lorvario.util.lang.list;

import java.util.ArrayList;

/**
 * Unsynchronized stack on an ArrayList; the top is the last element.
 */
public class UnsyncStack<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    public T push(T item) {
        add(item);
        return item;
    }

    public T pop() {
        return remove(size() - 1);
    }

    public T peek() {
        return isEmpty() ? null : get(size() - 1);
    }
}
