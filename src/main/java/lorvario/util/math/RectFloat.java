/*
 * Axis-aligned float rectangle stored as its corner (x, y) plus width w and height h. Most
 * mutators return `this` for chaining. `expand` grows the box to take in a point and reports
 * whether it changed. The rectangle and circle overloads expand by two opposite corners joined
 * with a non-short-circuit `|`, so both calls always run. `rotate` turns the four corners with a
 * transform kept in a reusable Support and rebuilds the box around them. The Axis2D overloads
 * place the "arg" values on the chosen axis and the "cross" values on the other.
 */
package lorvario.util.math;

public class RectFloat {

    public float x;
    public float y;
    public float w;
    public float h;

    public RectFloat() {

    }

    public RectFloat(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public boolean contains(float tx, float ty) {
        return tx >= x && ty >= y && tx <= x + w && ty <= y + h;
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + w + ", " + h + ")";
    }

    /**
     * Returns false only when the point already lies within the box on both axes. For example, (0,
     * 0, 10, 10) expanded by (15, -5) becomes (0, -5, 15, 15) and returns true.
     */
    public boolean expand(float tx, float ty) {
        boolean res = true;
        boolean x_done = false;
        if (x > tx) {
            w += (x - tx);
            x = tx;
            x_done = true;
        } else if (x + w < tx) {
            w = tx - x;
            x_done = true;
        }

        if (y > ty) {
            h += (y - ty);
            y = ty;
        } else if (y + h < ty) {
            h = ty - y;
        } else {
            res = x_done;
        }

        return res;
    }

    public boolean expand(Point2DFloat p) {
        return expand(p.x, p.y);
    }

    public boolean expand(RectFloat r2) {
        // `|` rather than `||`, so the far corner is expanded even when the first call already
        // changed the box.
        return expand(r2.x, r2.y) | expand(r2.x + r2.w, r2.y + r2.h);
    }

    /**
     * Covers a circle by the two opposite corners of its bounding square.
     */
    public boolean expand(float cx, float cy, float r) {
        return expand(cx - r, cy - r) | expand(cx + r, cy + r);
    }


    public RectFloat set(float tx, float ty, float tw, float th) {
        x = tx;
        y = ty;
        w = tw;
        h = th;
        return this;
    }

    /**
     * For X, the arg values become x and w. For Y they become y and h, and the cross values fill
     * the other axis. Any other axis leaves the rectangle unchanged.
     */
    public RectFloat set(Axis2D axis, float argMin, float crossMin, float argSize, float crossSize) {
        switch (axis) {

            case X:
                return set(argMin, crossMin, argSize, crossSize);
            case Y:
                return set(crossMin, argMin, crossSize, argSize);
            default:
                return this;
        }
    }

    public RectFloat set(RectFloat r) {
        x = r.x;
        y = r.y;
        w = r.w;
        h = r.h;
        return this;
    }

    public float getMinX() {
        return x;
    }

    public float getMinY() {
        return y;
    }

    public float getMaxX() {
        return x + w;
    }

    public float getMaxY() {
        return y + h;
    }

    public boolean intersects(RectFloat r2) {

        float tx1 = x;
        float ty1 = y;
        float tx2 = x + w;
        float ty2 = y + h;

        float rx1 = r2.x;
        float ry1 = r2.y;
        float rx2 = rx1 + r2.w;
        float ry2 = ry1 + r2.h;

        // Overlap of zero counts as intersecting, so touching edges match. For example, (0, 0, 10,
        // 10) and (10, 0, 5, 5) give min(10, 15) − max(0, 10) = 0, which is true.
        return !(Math.min(tx2, rx2) - Math.max(tx1, rx1) < 0.0f) &&
                !(Math.min(ty2, ry2) - Math.max(ty1, ry1) < 0.0f);


    }

    public boolean isEmpty() {
        // A zero or negative width or height counts as empty.
        return w <= 0 || h <= 0;
    }

    public RectFloat reset() {
        y = h = w = x = 0.0f;
        return this;
    }


    public RectFloat moveBy(float tx, float ty) {
        x += tx;
        y += ty;
        return this;
    }

    public float getCenterX() {
        return x + w / 2;
    }

    public float getCenterY() {
        return y + h / 2;
    }


    public boolean contains(RectFloat r) {
        // Checking two opposite corners is enough when both rectangles have non-negative width and
        // height.
        return contains(r.x, r.y) && contains(r.x + r.w, r.y + r.h);
    }

    public RectFloat moveTo(float tx, float ty) {
        x = tx;
        y = ty;
        return this;
    }

    public RectFloat copy() {
        // Returns a new rectangle with the same four fields, so changing it does not affect this
        // one.
        return new RectFloat().set(this);
    }

    /**
     * Grows every side by `e`, and a negative `e` shrinks it. For example, e = 2 on (0, 0, 10, 10)
     * gives (-2, -2, 14, 14).
     */
    public RectFloat expandBy(float e) {
        x -= e;
        y -= e;
        w += (2 * e);
        h += (2 * e);
        return this;
    }


    public void moveCenterTo(float cx, float cy) {
        x = cx - w / 2;
        y = cy - h / 2;
    }

    /**
     * The two corners may be given in any order. Min and abs normalise them into a non-negative
     * size.
     */
    public RectFloat setDiagonal(float ax, float ay, float bx, float by) {
        x = Math.min(ax, bx);
        y = Math.min(ay, by);
        w = Math.abs(ax - bx);
        h = Math.abs(ay - by);
        return this;
    }

    public RectFloat setX(float x) {
        this.x = x;
        return this;
    }

    public RectFloat setY(float y) {
        this.y = y;
        return this;
    }

    public RectFloat setW(float w) {
        this.w = w;
        return this;
    }

    public RectFloat setH(float h) {
        this.h = h;
        return this;
    }


    /**
     * Rotates the rectangle by the given angle around the anchor point and
     * replaces it with the bounding box of the rotated corners
     *
     * @param a    angle
     * @param x    anchor x
     * @param y    anchor y
     * @param supp reusable <code>Support</code>, created when null
     * @return this rectangle
     */
    public RectFloat rotate(float a, float x, float y, Support supp) {
        // Passing a Support avoids allocating the transform and points on each call.
        if (null == supp)
            supp = new Support();

        // The original corners are saved first, because `set` and `expand` below overwrite x, y, w
        // and h.
        float tx0 = this.x;
        float ty0 = this.y;
        float tx1 = getMaxX();
        float ty1 = getMaxY();

        supp.tx.setToRotation(a, x, y);

        // The first rotated corner becomes a zero-size box that the other three corners then grow.
        supp.tx.transform(supp.ptSrc.set(tx0, ty0), supp.ptDst);

        set(supp.ptDst.x, supp.ptDst.y, 0, 0);

        // expand to the bounding box of the remaining rotated corners
        expand(supp.tx.transform(supp.ptSrc.set(tx1, ty0), supp.ptDst));
        expand(supp.tx.transform(supp.ptSrc.set(tx1, ty1), supp.ptDst));
        expand(supp.tx.transform(supp.ptSrc.set(tx0, ty1), supp.ptDst));

        return this;
    }

    public boolean containsX(float tx) {
        return x <= tx && tx <= getMaxX();
    }

    public boolean containsY(float ty) {
        return y <= ty && ty <= getMaxY();
    }

    /**
     * Any axis other than X or Y leaves the rectangle unchanged, since there is no default case.
     */
    public void setDiagonal(Axis2D axis, float argMin, float crossMin, float argMax, float crossMax) {
        switch (axis) {
            case X:
                setDiagonal(argMin, crossMin, argMax, crossMax);
                break;

            case Y:
                setDiagonal(crossMin, argMin, crossMax, argMax);
                break;
        }
    }

    /**
     * Scratch transform and points for `rotate`. Each call overwrites their contents.
     */
    public static class Support {
        AffineTransform tx;
        Point2DFloat ptSrc;
        Point2DFloat ptDst;

        public Support() {
            tx = AffineTransform.newInstance();
            ptSrc = new Point2DFloat();
            ptDst = new Point2DFloat();
        }
    }
}
