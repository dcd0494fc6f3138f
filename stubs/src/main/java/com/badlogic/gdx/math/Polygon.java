// Stand-in for libGDX 0.9.6's Polygon: a polygon given by x,y pairs, used for hit tests.
package com.badlogic.gdx.math;

public class Polygon {
	private final float[] vertices;

	public Polygon(float[] vertices) {
		this.vertices = vertices;
	}

	/** Even-odd rule: whether the point lies inside the polygon. */
	public boolean contains(float x, float y) {
		boolean inside = false;
		int n = vertices.length / 2;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			float xi = vertices[i * 2], yi = vertices[i * 2 + 1], xj = vertices[j * 2], yj = vertices[j * 2 + 1];
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside;
		}
		return inside;
	}
}
