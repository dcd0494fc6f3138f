// Stand-in for libGDX 0.9.6's Color: an RGBA colour with float components in 0..1.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.utils.NumberUtils;

public class Color {
	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0, 1);
	public static final Color RED = new Color(1, 0, 0, 1);

	public float r, g, b, a;

	public Color() {
	}

	public Color(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public Color(Color color) {
		set(color);
	}

	public Color set(Color color) {
		r = color.r;
		g = color.g;
		b = color.b;
		a = color.a;
		return this;
	}

	/** Clamps every component to 0..1. */
	public Color clamp() {
		r = Math.max(0, Math.min(1, r));
		g = Math.max(0, Math.min(1, g));
		b = Math.max(0, Math.min(1, b));
		a = Math.max(0, Math.min(1, a));
		return this;
	}

	/** Packed as ABGR8888: (a << 24) | (b << 16) | (g << 8) | r. */
	public int toIntBits() {
		return ((int) (255 * a) << 24) | ((int) (255 * b) << 16) | ((int) (255 * g) << 8) | (int) (255 * r);
	}

	/** The packed colour as SpriteBatch keeps it. */
	public float toFloatBits() {
		return NumberUtils.intToFloatColor(toIntBits());
	}

	public String toString() {
		return String.format("%02x%02x%02x%02x", (int) (255 * r), (int) (255 * g), (int) (255 * b), (int) (255 * a));
	}
}
