// Stand-in for libGDX 0.9.6's CircleShape.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class CircleShape extends Shape {
	public CircleShape() {
		this(new org.jbox2d.collision.shapes.CircleShape());
	}

	CircleShape(org.jbox2d.collision.shapes.CircleShape shape) {
		super(shape);
	}

	public Type getType() {
		return Type.Circle;
	}

	public Vector2 getPosition() {
		org.jbox2d.common.Vec2 p = ((org.jbox2d.collision.shapes.CircleShape) shape).m_p;
		return new Vector2(p.x, p.y);
	}

	public void setPosition(Vector2 position) {
		((org.jbox2d.collision.shapes.CircleShape) shape).m_p.set(position.x, position.y);
	}
}
