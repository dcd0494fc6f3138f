package lorvario.util.math;

public class Point2DInt {

    public int x, y;

    public Point2DInt(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + "]";
    }
}
