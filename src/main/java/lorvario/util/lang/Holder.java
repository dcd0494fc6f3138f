/*
 * Defines an observable value container whose listeners are called before and after each set. Impl
 * can keep the value in an encoded form, passing it through an encoder on write and a decoder on
 * read, and it creates its listener registry lazily. ImmutableImpl is a read-only view that reads
 * through to another holder and forwards that holder's change events to its own listeners.
 * SynchronizedImpl guards reads, writes and registry creation with the instance monitor.
 */
package lorvario.util.lang;

import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.lang.registry.SynchronizedRegistryImpl;

public interface Holder<T> extends IdAware<String> {

    public T get();

    public void set(T v);

    public Registry<Listener<T>> listeners();

    public T getValue();

    public void setValue(T v);

    void setFrom(Holder<T> holder);

    public interface Listener<T> {

        public void beforeSet(Holder<T> holder, T newValue);

        public void afterSet(Holder<T> holder, T oldValue);

        public static class Adapter<T> implements Holder.Listener<T> {

            @Override
            public void beforeSet(Holder<T> holder, T newValue) {

            }

            @Override
            public void afterSet(Holder<T> holder, T oldValue) {

            }


        }
    }

    public static class Impl<T> extends IdAware.Impl<String> implements Holder<T> {
        protected Registry<Listener<T>> listeners;

        protected T value;
        /**
         * When set, the stored field holds encoder output, and getValue runs it through the
         * decoder, so the two must be inverses.
         */
        protected Callable.CRP<T, T> encoder;
        protected Callable.CRP<T, T> decoder;

        /**
         * XOR with a fixed constant is its own inverse, so this one instance works as both encoder
         * and decoder: applying it twice returns the original Integer. null passes through
         * unchanged.
         */
        public static final Callable.CRP<Integer, Integer> CODEC_INT = new Callable.CRP<Integer, Integer>() {
            @Override
            public Integer call(Integer input) {
                return encodeInt(input);
            }

            public Integer encodeInt(Integer input) {
                return (input == null ? null : input ^ 0x7a573923);
            }
        };

        public Impl() {
        }

        public Impl(T value) {
            setValue(value);
        }

        public Impl(T value, Callable.CRP<T, T> encoder, Callable.CRP<T, T> decoder) {
            this.encoder = encoder;
            this.decoder = decoder;
            setValue(value);
        }

        public Callable.CRP<T, T> getEncoder() {
            return encoder;
        }

        public void setEncoder(Callable.CRP<T, T> encoder) {
            this.encoder = encoder;
        }

        public Callable.CRP<T, T> getDecoder() {
            return decoder;
        }

        public void setDecoder(Callable.CRP<T, T> decoder) {
            this.decoder = decoder;
        }

        @Override
        public T getValue() {
            return (decoder == null ? value : decoder.call(value));
        }

        @Override
        public void setValue(T v) {
            T oldValue = null;

            // Listeners are skipped entirely when none are registered, which also skips computing
            // oldValue; listeners therefore see null as the old value only if they are the first
            // registered during this call.
            if (!(listeners == null || listeners.isEmpty())) {
                notifyBeforeSet(v);
                // Read after the beforeSet notifications and before the write, so afterSet
                // receives the decoded previous value.
                oldValue = getValue();
            }

            this.value = (encoder != null ? encoder.call(v) : v);

            if (!(listeners == null || listeners.isEmpty())) {
                notifyAfterSet(oldValue);
            }

        }

        void notifyAfterSet(T oldValue) {
            for (Listener<T> listener : listeners) {
                listener.afterSet(this, oldValue);
            }
        }

        void notifyBeforeSet(T newValue) {
            for (Listener<T> listener : listeners) {
                listener.beforeSet(this, newValue);
            }
        }

        @Override
        public Registry<Listener<T>> listeners() {
            // Created on first request, so holders nobody listens to never allocate a registry.
            if (listeners == null) {
                listeners = createListenersRegistry();
            }
            return listeners;
        }

        protected Registry<Listener<T>> createListenersRegistry() {
            return new RegistryImpl<Listener<T>>();
        }

        @Override
        public T get() {
            return getValue();
        }

        @Override
        public void set(T v) {
            setValue(v);
        }

        @Override
        public String toString() {
            // Prints the stored field directly, which is the encoded form when an encoder is set.
            return String.valueOf(value);
        }

        @Override
        public void setFrom(Holder<T> holder) {
            setValue(holder.getValue());
        }
    }

    /**
     * Passes every read to target and rejects writes. The no-argument superclass constructor runs,
     * so setValue is never called during construction.
     */
    public static class ImmutableImpl<T> extends Impl<T> implements Holder.Listener<T> {
        Holder<T> target;

        public ImmutableImpl(Holder<T> target) {
            this.target = target;

            // Registering as a listener on target is what lets this view's own listeners hear
            // about target's changes.
            target.listeners().add(this);
        }

        @Override
        public T get() {
            return target.get();
        }

        @Override
        public T getValue() {
            return target.getValue();
        }

        @Override
        public void set(T v) {
            LangHelper.throwNotAllowed();
        }

        @Override
        public void setValue(T v) {
            LangHelper.throwNotAllowed();
        }

        @Override
        public void beforeSet(Holder<T> holder, T newValue) {
            // Forwarded events name this view as the holder and carry target's values.
            if (listeners != null && !listeners.isEmpty()) {
                notifyBeforeSet(newValue);
            }
        }

        @Override
        public void afterSet(Holder<T> holder, T oldValue) {
            if (listeners != null && !listeners.isEmpty()) {
                notifyAfterSet(oldValue);
            }
        }
    }

    public static class SynchronizedImpl<T> extends Impl<T> {

        public static <X extends Object> Registry<Listener<X>> newListenersRegistry() {
            return new SynchronizedRegistryImpl<Listener<X>>();
        }

        @Override
        public synchronized T getValue() {
            return super.getValue();
        }

        @Override
        public synchronized void setValue(T v) {
            super.setValue(v);
        }

        /**
         * Ensures the lazily created registry is a synchronized one. listeners() holds the lock,
         * so two threads cannot each create one.
         */
        @Override
        protected Registry<Listener<T>> createListenersRegistry() {
            return newListenersRegistry();
        }

        @Override
        public synchronized Registry<Listener<T>> listeners() {
            return super.listeners();
        }
    }

}
