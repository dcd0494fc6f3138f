// Stand-in for libGDX 0.9.6's ChainShape: a chain of line segments (only read by the game).
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class ChainShape extends Shape {
	ChainShape(org.jbox2d.collision.shapes.ChainShape shape) {
		super(shape);
	}

	public Type getType() {
		return Type.Chain;
	}

	public int getVertexCount() {
		return ((org.jbox2d.collision.shapes.ChainShape) shape).m_count;
	}

	public void getVertex(int index, Vector2 vertex) {
		org.jbox2d.common.Vec2 v = ((org.jbox2d.collision.shapes.ChainShape) shape).m_vertices[index];
		vertex.set(v.x, v.y);
	}
}
