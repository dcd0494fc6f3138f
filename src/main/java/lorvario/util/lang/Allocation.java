package lorvario.util.lang;

/**
 * Debug record of where, when and on which thread an object was allocated or a step happened.
 */
public class Allocation {

    public final StackTraceElement[] stack;
    public final String thread;
    public final long time;

    protected Allocation() {
        stack = new Throwable().getStackTrace();
        thread = Thread.currentThread().getName();
        time = System.currentTimeMillis();
    }

    public static Allocation $() {
        return new Allocation();
    }

    @Override
    public String toString() {
        return String.format("Allocation, thread=%s, time=%d, at=%s", thread, time, stack.length > 2 ? stack[2] : null);
    }
}
