/*
 * Defines small cells holding a public boolean, int or float, and holders that publish such cells
 * through Holder.Impl. Each holder owns two cells of its type. A typed setter writes into the
 * `next` cell, and `commit` hands that cell to the parent's `setValue` and then swaps the two
 * cells, so getters read the cell just published. The overridden `setValue` calls
 * `LangHelper.throwNotAllowed`, which leaves the typed setters as the write path. The Synchronized
 * subclasses lock the holder instance around each get, set and add, and take their listener
 * registry from Holder.SynchronizedImpl.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.reflect.ReflectHelper;

/**
 * Common type of the three cells. It declares no methods.
 */
public interface Mutable {
    public static class MBoolean implements Mutable {
        /**
         * Public so that holders can write it in place without allocating a new cell.
         */
        public boolean value;

        public MBoolean() {

        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static class MInt implements Mutable {
        public int value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static class MFloat implements Mutable {
        public float value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }


    /**
     * M is the cell class kept in the two buffers. T is the comparable type used by the optional
     * `range`.
     */
    public static abstract class AbstractMutableHolder<M extends Mutable, T extends Comparable<T>> extends Holder.Impl<M> {

        /**
         * Stays null unless a subclass constructor taking a Range assigns it, after the initial
         * value has already been set.
         */
        public Range<T> range;

        Class<M> mutableType;

        M firstBuffer;
        M secondBuffer;

        M current;
        M next;


        public AbstractMutableHolder() {
            // The cell class is resolved here first, because `createMutable` on the next two lines
            // instantiates it.
            mutableType = (Class<M>) ReflectHelper.getGenericType(this);
            firstBuffer = createMutable();
            secondBuffer = createMutable();

            // `current` and `next` always point at the two different buffers. `commit` exchanges
            // them.
            current = firstBuffer;
            next = secondBuffer;
        }

        @Override
        public String toString() {
            return current.toString();
        }

        // publishes the next buffer as the value, then swaps the buffers
        protected void commit() {
            // Calls the parent's `setValue` directly, because this class's override is blocked.
            // The same cell object is written again two commits later, so a kept reference to a
            // published cell will change.
            super.setValue(next);

            M tmp = current;
            current = next;
            next = tmp;
        }

        protected M createMutable() {
            return ReflectHelper.newInstance(mutableType);
        }

        @Override
        public void setValue(M value) {
            // Rejects outside replacement of the cell, so values only change through the typed
            // setters.
            LangHelper.throwNotAllowed();
        }
    }

    public static class MIntHolder extends AbstractMutableHolder<MInt, Integer> {

        public MIntHolder() {
            // The parent constructor has already allocated both buffers, so `next` is usable here.
            setInt(0);
        }


        public MIntHolder(int value) {
            setInt(value);
        }

        public MIntHolder(Range<Integer> range) {
            // The holder starts at `range.def`, so both `range` and its `def` must be non-null.
            this(range.def.intValue());
            this.range = range;
        }

        public void setInt(int value) {
            // Writes into the unpublished buffer. `getInt` keeps returning the old value until
            // `commit` swaps the buffers.
            next.value = value;
            commit();
        }

        public int getInt() {
            return current.value;
        }

        /**
         * Reads, sets and commits, then returns the new current value. For example, 5 with delta 3
         * gives 8. Int overflow wraps as usual.
         */
        public int add(int delta) {
            setInt(getInt() + delta);
            return current.value;
        }

        /**
         * Locking on the instance makes `add`'s read-then-write a single step with respect to
         * other synchronized calls on the same holder.
         */
        public static class Synchronized extends MIntHolder {

            public Synchronized() {
            }

            public Synchronized(int value) {
                super(value);
            }

            public Synchronized(Range<Integer> range) {
                super(range);
            }

            @Override
            protected Registry<Holder.Listener<MInt>> createListenersRegistry() {
                // Replaces the default listener registry with the one from
                // Holder.SynchronizedImpl.
                return Holder.SynchronizedImpl.newListenersRegistry();
            }


            @Override
            public synchronized void setInt(int value) {
                super.setInt(value);
            }

            @Override
            public synchronized int getInt() {
                return super.getInt();
            }


            @Override
            public synchronized int add(int delta) {
                return super.add(delta);
            }
        }
    }

    public static class MFloatHolder extends AbstractMutableHolder<MFloat, Float> {

        public MFloatHolder() {
            setFloat(0);
        }


        public MFloatHolder(float value) {
            setFloat(value);
        }

        public MFloatHolder(Range<Float> range) {
            this(range.def.floatValue());
            this.range = range;
        }

        public void setFloat(float value) {
            next.value = value;
            commit();
        }

        public float getFloat() {
            return current.value;
        }

        public float add(float delta) {
            // Same flow as the int version, in float arithmetic. For example, 1.5 plus 0.25
            // returns 1.75.
            setFloat(getFloat() + delta);
            return current.value;
        }

        public static class Synchronized extends MFloatHolder {

            public Synchronized() {
            }

            public Synchronized(float value) {
                super(value);
            }

            public Synchronized(Range<Float> range) {
                super(range);
            }

            @Override
            protected Registry<Holder.Listener<MFloat>> createListenersRegistry() {
                return Holder.SynchronizedImpl.newListenersRegistry();
            }


            @Override
            public synchronized void setFloat(float value) {
                super.setFloat(value);
            }

            @Override
            public synchronized float getFloat() {
                return super.getFloat();
            }


            @Override
            public synchronized float add(float delta) {
                return super.add(delta);
            }
        }
    }

    /**
     * Boolean holder. It has no Range constructor, so its `range` stays null.
     */
    public static class MBooleanHolder extends AbstractMutableHolder<MBoolean, Boolean> {

        public MBooleanHolder() {
            setBoolean(false);
        }


        public MBooleanHolder(boolean value) {
            setBoolean(value);
        }

        public void setBoolean(boolean value) {
            next.value = value;
            commit();
        }

        public boolean getBoolean() {
            return current.value;
        }

        public static class Synchronized extends MBooleanHolder {

            public Synchronized() {
            }

            public Synchronized(boolean value) {
                super(value);
            }

            @Override
            protected Registry<Holder.Listener<MBoolean>> createListenersRegistry() {
                return Holder.SynchronizedImpl.newListenersRegistry();
            }


            @Override
            public synchronized void setBoolean(boolean value) {
                super.setBoolean(value);
            }

            @Override
            public synchronized boolean getBoolean() {
                return super.getBoolean();
            }
        }
    }

}
