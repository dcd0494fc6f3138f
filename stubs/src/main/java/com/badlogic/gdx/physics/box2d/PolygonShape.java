// Stand-in for libGDX 0.9.6's PolygonShape: a convex polygon.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class PolygonShape extends Shape {
	public PolygonShape() {
		this(new org.jbox2d.collision.shapes.PolygonShape());
	}

	PolygonShape(org.jbox2d.collision.shapes.PolygonShape shape) {
		super(shape);
	}

	private org.jbox2d.collision.shapes.PolygonShape polygon() {
		return (org.jbox2d.collision.shapes.PolygonShape) shape;
	}

	public Type getType() {
		return Type.Polygon;
	}

	/** The vertices in counter-clockwise order. */
	public void set(Vector2[] vertices) {
		org.jbox2d.common.Vec2[] vecs = new org.jbox2d.common.Vec2[vertices.length];
		for (int i = 0; i < vertices.length; i++)
			vecs[i] = new org.jbox2d.common.Vec2(vertices[i].x, vertices[i].y);
		polygon().set(vecs, vecs.length);
	}

	public void setAsBox(float hx, float hy) {
		polygon().setAsBox(hx, hy);
	}

	/** A box with half sizes hx, hy around the centre, rotated by angle (radians). */
	public void setAsBox(float hx, float hy, Vector2 center, float angle) {
		polygon().setAsBox(hx, hy, new org.jbox2d.common.Vec2(center.x, center.y), angle);
	}

	public int getVertexCount() {
		return polygon().getVertexCount();
	}

	public void getVertex(int index, Vector2 vertex) {
		org.jbox2d.common.Vec2 v = polygon().getVertex(index);
		vertex.set(v.x, v.y);
	}
}
