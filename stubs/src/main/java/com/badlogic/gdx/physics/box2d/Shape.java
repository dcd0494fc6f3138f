// Stand-in for libGDX 0.9.6's Shape: a collision shape, wrapping a jbox2d shape.
package com.badlogic.gdx.physics.box2d;

public abstract class Shape {
	public enum Type {
		Circle, Edge, Polygon, Chain
	}

	final org.jbox2d.collision.shapes.Shape shape;

	Shape(org.jbox2d.collision.shapes.Shape shape) {
		this.shape = shape;
	}

	/** Wraps the shape jbox2d keeps in a fixture. */
	static Shape wrap(org.jbox2d.collision.shapes.Shape shape) {
		switch (shape.getType()) {
		case CIRCLE:
			return new CircleShape((org.jbox2d.collision.shapes.CircleShape) shape);
		case EDGE:
			return new EdgeShape((org.jbox2d.collision.shapes.EdgeShape) shape);
		case POLYGON:
			return new PolygonShape((org.jbox2d.collision.shapes.PolygonShape) shape);
		default:
			return new ChainShape((org.jbox2d.collision.shapes.ChainShape) shape);
		}
	}

	public abstract Type getType();

	public float getRadius() {
		return shape.m_radius;
	}

	public void setRadius(float radius) {
		shape.m_radius = radius;
	}

	public void dispose() {
	}
}
