/*
 * Lets a subclass react to holder changes by implementing call: after every set, the holder's
 * current value is passed to call, and beforeSet does nothing.
 */
package lorvario.util.lang;

public abstract class HolderAdapter<T> implements Callable.CP<T>, Holder.Listener<T> {

    @Override
    public void beforeSet(Holder<T> holder, T newValue) {
    }

    @Override
    public void afterSet(Holder<T> holder, T oldValue) {
        call(holder.get());
    }
}
