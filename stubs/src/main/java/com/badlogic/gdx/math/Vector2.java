// Stand-in for libGDX 0.9.6's Vector2: a mutable 2-D vector.
package com.badlogic.gdx.math;

public class Vector2 {
	public static final Vector2 Zero = new Vector2();

	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		set(v);
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v) {
		return set(v.x, v.y);
	}

	/** Rotates counter-clockwise by the angle in degrees. */
	public Vector2 rotate(float degrees) {
		double rad = Math.toRadians(degrees), cos = Math.cos(rad), sin = Math.sin(rad);
		float nx = (float) (x * cos - y * sin);
		y = (float) (x * sin + y * cos);
		x = nx;
		return this;
	}

	public float dst(Vector2 v) {
		float dx = v.x - x, dy = v.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public String toString() {
		return "[" + x + ":" + y + "]";
	}
}
