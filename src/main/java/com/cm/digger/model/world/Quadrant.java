package com.cm.digger.model.world;

/**
 * The eight neighbours of a cell, clockwise from N, plus the cell itself (CENTER).
 */
public enum Quadrant {
	N(0, -1), NE(1, -1), E(1, 0), SE(1, 1), S(0, 1), SW(-1, 1), W(-1, 0), NW(-1, -1), CENTER(0, 0);

	private static final Quadrant[] VALUES = values();
	private static final int RING = 8;

	private final int vx;
	private final int vy;

	Quadrant(int vx, int vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public int vx() {
		return vx;
	}

	public int vy() {
		return vy;
	}

	/**
	 * Quadrant of (x, y) as seen from the cell (cx, cy), by the signs of the offsets.
	 */
	public static Quadrant getQuadrant(int cx, int cy, float x, float y) {
		int sx = (int) Math.signum(x - cx);
		int sy = (int) Math.signum(y - cy);
		for (Quadrant q : VALUES) {
			if (q.vx == sx && q.vy == sy) {
				return q;
			}
		}
		return null;
	}

	public boolean isAxis() {
		return (vx == 0) != (vy == 0);
	}

	/** next quadrant 45 degrees clockwise; CENTER stays */
	public Quadrant rotateCw() {
		return this == CENTER ? CENTER : VALUES[(ordinal() + 1) % RING];
	}

	/**
	 * Axis direction of an axis quadrant; for a diagonal, the axis 45 degrees counter-clockwise
	 * (NE gives N). Null for CENTER.
	 */
	public Dir getAxisDir() {
		if (this == CENTER) {
			return null;
		}
		return isAxis() ? Dir.valueOf(vx, vy) : VALUES[(ordinal() + RING - 1) % RING].getAxisDir();
	}
}
