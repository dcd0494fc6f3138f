package lorvario.util.lang;

/**
 * Fixed-capacity ring of floats; when full, add overwrites the oldest value. get(0) is the
 * latest value added.
 */
public class CyclicFloatBuffer {

    protected final float[] values;
    protected int head;
    protected int size;

    public CyclicFloatBuffer(int capacity) {
        values = new float[capacity];
    }

    public void add(float value) {
        if (values.length == 0) {
            return;
        }
        head = (head + 1) % values.length;
        values[head] = value;
        if (size < values.length) {
            size++;
        }
    }

    /**
     * @param index 0 for the latest value, size()-1 for the oldest
     */
    public float get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index=" + index + ", size=" + size);
        }
        return values[(head - index + values.length) % values.length];
    }

    public int size() {
        return size;
    }
}
