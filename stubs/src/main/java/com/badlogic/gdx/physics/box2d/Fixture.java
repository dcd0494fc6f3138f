// Stand-in for libGDX 0.9.6's Fixture: a shape attached to a body; one wrapper object per jbox2d fixture.
package com.badlogic.gdx.physics.box2d;

public class Fixture {
	private final Body body;
	final org.jbox2d.dynamics.Fixture fixture;
	private Shape shape;

	Fixture(Body body, org.jbox2d.dynamics.Fixture fixture) {
		this.body = body;
		this.fixture = fixture;
	}

	public Body getBody() {
		return body;
	}

	public Shape getShape() {
		if (shape == null) shape = Shape.wrap(fixture.getShape());
		return shape;
	}

	/** A copy of the fixture's filter. */
	public Filter getFilterData() {
		org.jbox2d.dynamics.Filter f = fixture.getFilterData();
		Filter filter = new Filter();
		filter.categoryBits = (short) f.categoryBits;
		filter.maskBits = (short) f.maskBits;
		filter.groupIndex = (short) f.groupIndex;
		return filter;
	}

	public void setFilterData(Filter filter) {
		fixture.setFilterData(Body.convert(filter));
	}
}
