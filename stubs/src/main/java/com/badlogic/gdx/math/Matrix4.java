// Stand-in for libGDX 0.9.6's Matrix4: a 4x4 matrix, column-major in val; operations multiply on the right.
package com.badlogic.gdx.math;

public class Matrix4 {
	public final float[] val = new float[16];

	public Matrix4() {
		val[0] = val[5] = val[10] = val[15] = 1;
	}

	public Matrix4 set(Matrix4 m) {
		System.arraycopy(m.val, 0, val, 0, 16);
		return this;
	}

	/** Sets this to the 2-D affine transform of the Matrix3. */
	public Matrix4 set(Matrix3 m) {
		float[] v = val, s = m.val;
		java.util.Arrays.fill(v, 0);
		v[0] = s[0]; v[1] = s[1]; v[4] = s[3]; v[5] = s[4];
		v[10] = 1;
		v[12] = s[6]; v[13] = s[7]; v[15] = 1;
		return this;
	}

	public Matrix4 cpy() {
		return new Matrix4().set(this);
	}

	public Matrix4 setToScaling(float x, float y, float z) {
		java.util.Arrays.fill(val, 0);
		val[0] = x; val[5] = y; val[10] = z; val[15] = 1;
		return this;
	}

	private Matrix4 mul(float[] b) {
		float[] a = val, r = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				r[col * 4 + row] = a[row] * b[col * 4] + a[4 + row] * b[col * 4 + 1] + a[8 + row] * b[col * 4 + 2] + a[12 + row] * b[col * 4 + 3];
		System.arraycopy(r, 0, a, 0, 16);
		return this;
	}

	public Matrix4 translate(float x, float y, float z) {
		return mul(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1});
	}

	/** Adds to the translation part. */
	public Matrix4 trn(float x, float y, float z) {
		val[12] += x;
		val[13] += y;
		val[14] += z;
		return this;
	}

	public Matrix4 scale(float x, float y, float z) {
		return mul(new float[] {x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1});
	}

	/** Rotates by the angle in degrees around the axis. */
	public Matrix4 rotate(float axisX, float axisY, float axisZ, float degrees) {
		double len = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
		if (len == 0) return this;
		double x = axisX / len, y = axisY / len, z = axisZ / len, rad = Math.toRadians(degrees);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		return mul(new float[] {
			(float) (t * x * x + c), (float) (t * x * y + s * z), (float) (t * x * z - s * y), 0,
			(float) (t * x * y - s * z), (float) (t * y * y + c), (float) (t * y * z + s * x), 0,
			(float) (t * x * z + s * y), (float) (t * y * z - s * x), (float) (t * z * z + c), 0,
			0, 0, 0, 1});
	}
}
