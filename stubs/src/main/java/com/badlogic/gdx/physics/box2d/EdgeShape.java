// Stand-in for libGDX 0.9.6's EdgeShape: a line segment.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class EdgeShape extends Shape {
	public EdgeShape() {
		this(new org.jbox2d.collision.shapes.EdgeShape());
	}

	EdgeShape(org.jbox2d.collision.shapes.EdgeShape shape) {
		super(shape);
	}

	public Type getType() {
		return Type.Edge;
	}

	public void set(float v1X, float v1Y, float v2X, float v2Y) {
		((org.jbox2d.collision.shapes.EdgeShape) shape).set(new org.jbox2d.common.Vec2(v1X, v1Y),
			new org.jbox2d.common.Vec2(v2X, v2Y));
	}

	public void getVertex1(Vector2 vertex) {
		org.jbox2d.common.Vec2 v = ((org.jbox2d.collision.shapes.EdgeShape) shape).m_vertex1;
		vertex.set(v.x, v.y);
	}

	public void getVertex2(Vector2 vertex) {
		org.jbox2d.common.Vec2 v = ((org.jbox2d.collision.shapes.EdgeShape) shape).m_vertex2;
		vertex.set(v.x, v.y);
	}
}
