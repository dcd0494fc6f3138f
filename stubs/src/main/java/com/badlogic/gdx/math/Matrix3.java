// Stand-in for libGDX 0.9.6's Matrix3: a 3x3 affine matrix, column-major in val; operations multiply on the right.
package com.badlogic.gdx.math;

public class Matrix3 {
	public float[] val = new float[9];

	public Matrix3() {
		idt();
	}

	public Matrix3 idt() {
		float[] v = val;
		v[0] = 1; v[1] = 0; v[2] = 0;
		v[3] = 0; v[4] = 1; v[5] = 0;
		v[6] = 0; v[7] = 0; v[8] = 1;
		return this;
	}

	public Matrix3 set(Matrix3 m) {
		System.arraycopy(m.val, 0, val, 0, 9);
		return this;
	}

	/** this = this * m */
	public Matrix3 mul(Matrix3 m) {
		mul(m.val);
		return this;
	}

	private void mul(float[] b) {
		float[] a = val, r = new float[9];
		for (int col = 0; col < 3; col++)
			for (int row = 0; row < 3; row++)
				r[col * 3 + row] = a[row] * b[col * 3] + a[3 + row] * b[col * 3 + 1] + a[6 + row] * b[col * 3 + 2];
		System.arraycopy(r, 0, a, 0, 9);
	}

	public Matrix3 translate(float x, float y) {
		mul(new float[] {1, 0, 0, 0, 1, 0, x, y, 1});
		return this;
	}

	public Matrix3 scale(float x, float y) {
		mul(new float[] {x, 0, 0, 0, y, 0, 0, 0, 1});
		return this;
	}

	/** Rotates counter-clockwise by the angle in degrees. */
	public Matrix3 rotate(float degrees) {
		double rad = Math.toRadians(degrees);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		mul(new float[] {cos, sin, 0, -sin, cos, 0, 0, 0, 1});
		return this;
	}
}
