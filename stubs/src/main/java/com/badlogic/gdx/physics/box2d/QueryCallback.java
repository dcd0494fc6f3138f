// Stand-in for libGDX 0.9.6's QueryCallback: told of each fixture found by World.QueryAABB.
package com.badlogic.gdx.physics.box2d;

public interface QueryCallback {
	/** @return false to end the query */
	boolean reportFixture(Fixture fixture);
}
