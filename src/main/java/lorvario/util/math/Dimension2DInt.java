/*
 * Mutable pair of width and height. `toString` prints them as "w=… h=…".
 */
package lorvario.util.math;

public class Dimension2DInt {
    public int height;
    public int width;

    public String toString() {
        return "w=" + width + " h=" + height;
    }
}
