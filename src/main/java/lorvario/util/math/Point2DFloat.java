package lorvario.util.math;

public class Point2DFloat {

    public float x, y;

    public Point2DFloat() {
    }

    public Point2DFloat set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Point2DFloat set(Point2DFloat p) {
        return set(p.x, p.y);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + "]";
    }
}
