package com.cm.digger.model.world;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Move direction on the grid; y grows toward S. The order N, W, S, E (counter-clockwise) matches the
 * rotations of the joystick art, which is indexed by {@link #index}.
 */
public enum Dir {
	N(0, -1), W(-1, 0), S(0, 1), E(1, 0);

	private static final Dir[] VALUES = values();

	public final int vx;
	public final int vy;
	/** same as ordinal; indexes the per-direction arrays of Cell */
	public final int index;

	Dir(int vx, int vy) {
		this.vx = vx;
		this.vy = vy;
		this.index = ordinal();
	}

	public static int length() {
		return VALUES.length;
	}

	public static Dir valueOf(int index) {
		return VALUES[index];
	}

	/**
	 * Direction by the signs of the offset; null unless exactly one of dx, dy is non-zero.
	 */
	public static Dir valueOf(int dx, int dy) {
		if (dx == 0 && dy != 0) {
			return dy < 0 ? N : S;
		}
		if (dy == 0 && dx != 0) {
			return dx < 0 ? W : E;
		}
		return null;
	}

	public static Dir random() {
		return VALUES[(int) (Math.random() * VALUES.length)];
	}

	/**
	 * The axis direction pointing away from (cx, cy) along the dominant axis of (x, y); null when
	 * both offsets are equal in size.
	 */
	public static Dir increaseDistanceDir(int cx, int cy, int x, int y) {
		int dx = x - cx;
		int dy = y - cy;
		if (Math.abs(dy) > Math.abs(dx)) {
			return dy < 0 ? N : S;
		}
		if (Math.abs(dx) > Math.abs(dy)) {
			return dx < 0 ? W : E;
		}
		return null;
	}

	public Dir inverse() {
		return valueOf(-vx, -vy);
	}

	/** N, E, S, W, N */
	public Dir rotateCw() {
		return valueOf(-vy, vx);
	}

	public Dir rotateCcw() {
		return valueOf(vy, -vx);
	}

	public boolean isHorz() {
		return vx != 0;
	}

	public boolean isVert() {
		return vy != 0;
	}

	/**
	 * Moves the side of r named by this direction inward by d.
	 */
	public void moveEdge(Rectangle r, float d) {
		switch (this) {
		case N:
			r.y += d;
			r.height -= d;
			break;
		case S:
			r.height -= d;
			break;
		case W:
			r.x += d;
			r.width -= d;
			break;
		case E:
			r.width -= d;
			break;
		}
	}

	/**
	 * Sets the coordinate of v on this axis to the side of r named by this direction.
	 */
	public Vector2 align(Rectangle r, Vector2 v) {
		switch (this) {
		case N:
			v.y = r.y;
			break;
		case S:
			v.y = r.y + r.height;
			break;
		case W:
			v.x = r.x;
			break;
		case E:
			v.x = r.x + r.width;
			break;
		}
		return v;
	}

	/**
	 * Corner of r between this side and the other one.
	 */
	public Vector2 align(Rectangle r, Vector2 v, Dir other) {
		return other.align(r, align(r, v));
	}
}
