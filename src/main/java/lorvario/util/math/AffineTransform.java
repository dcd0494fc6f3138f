package lorvario.util.math;

import java.io.Serializable;

import lorvario.util.lang.Callable;

/**
 * 2D affine transform in floats: x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12. The
 * operations follow java.awt.geom.AffineTransform; translate, scale and rotate concatenate
 * (they apply before the current transform).
 */
public class AffineTransform implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Makes the instances returned by newInstance (a platform may install a subclass).
     */
    @SuppressWarnings("rawtypes")
    public static Callable.CR factory;

    protected float m00 = 1, m10, m01, m11 = 1, m02, m12;

    public static AffineTransform newInstance() {
        return factory != null ? (AffineTransform) factory.call() : new AffineTransform();
    }

    protected float cos(float x) {
        return (float) Math.cos(x);
    }

    protected float sin(float x) {
        return (float) Math.sin(x);
    }

    protected float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    public void setTransform(float m00, float m10, float m01, float m11, float m02, float m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    public void setToIdentity() {
        setTransform(1, 0, 0, 1, 0, 0);
    }

    public void setToRotation(float theta, float anchorX, float anchorY) {
        float c = cos(theta), s = sin(theta);
        setTransform(c, s, -s, c, anchorX * (1 - c) + anchorY * s, anchorY * (1 - c) - anchorX * s);
    }

    public void translate(float tx, float ty) {
        m02 += tx * m00 + ty * m01;
        m12 += tx * m10 + ty * m11;
    }

    public void scale(float sx, float sy) {
        m00 *= sx;
        m10 *= sx;
        m01 *= sy;
        m11 *= sy;
    }

    public void rotate(float theta) {
        float c = cos(theta), s = sin(theta);
        float n00 = m00 * c + m01 * s, n01 = m01 * c - m00 * s;
        float n10 = m10 * c + m11 * s, n11 = m11 * c - m10 * s;
        m00 = n00;
        m01 = n01;
        m10 = n10;
        m11 = n11;
    }

    /**
     * Rotation around the anchor point.
     */
    public void rotate(float theta, float anchorX, float anchorY) {
        translate(anchorX, anchorY);
        rotate(theta);
        translate(-anchorX, -anchorY);
    }

    /**
     * this = t x this: t applies after this transform.
     */
    public void preConcatenate(AffineTransform t) {
        setTransform(t.m00 * m00 + t.m01 * m10, t.m10 * m00 + t.m11 * m10, t.m00 * m01 + t.m01 * m11,
                t.m10 * m01 + t.m11 * m11, t.m00 * m02 + t.m01 * m12 + t.m02, t.m10 * m02 + t.m11 * m12 + t.m12);
    }

    /**
     * Transforms numPoints (x, y) pairs; src and dst may be the same array.
     */
    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPoints) {
        for (int i = 0; i < numPoints; i++) {
            float x = src[srcOff++], y = src[srcOff++];
            dst[dstOff++] = m00 * x + m01 * y + m02;
            dst[dstOff++] = m10 * x + m11 * y + m12;
        }
    }

    /**
     * @return dst, created when null
     */
    public Point2DFloat transform(Point2DFloat src, Point2DFloat dst) {
        if (dst == null) {
            dst = new Point2DFloat();
        }
        return dst.set(m00 * src.x + m01 * src.y + m02, m10 * src.x + m11 * src.y + m12);
    }

    @Override
    public String toString() {
        return "AffineTransform[[" + m00 + ", " + m01 + ", " + m02 + "], [" + m10 + ", " + m11 + ", " + m12 + "]]";
    }
}
