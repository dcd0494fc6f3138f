package lorvario.util.math;

public class Insets2DFloat {

    public float top, left, bottom, right;

    public Insets2DFloat(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * @param tlbr top, left, bottom and right
     */
    public Insets2DFloat(int[] tlbr) {
        this(tlbr[0], tlbr[1], tlbr[2], tlbr[3]);
    }

    @Override
    public String toString() {
        return "[" + top + ", " + left + ", " + bottom + ", " + right + "]";
    }
}
