// Stand-in for libGDX 0.9.6's MassData: mass, centre of mass and rotational inertia of a body.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class MassData {
	public float mass;
	public final Vector2 center = new Vector2();
	public float I;
}
