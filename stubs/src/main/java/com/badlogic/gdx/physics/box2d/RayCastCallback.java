// Stand-in for libGDX 0.9.6's RayCastCallback: told of each fixture the ray of World.rayCast hits.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public interface RayCastCallback {
	/** @return -1 to ignore the fixture, 0 to end the cast, the fraction to clip the ray there, 1 to go on */
	float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction);
}
