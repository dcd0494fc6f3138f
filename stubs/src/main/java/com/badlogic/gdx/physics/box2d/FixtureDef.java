// Stand-in for libGDX 0.9.6's FixtureDef: the settings a fixture is created with.
package com.badlogic.gdx.physics.box2d;

public class FixtureDef {
	public Shape shape;
	public float friction = 0.2f;
	public float restitution;
	public float density;
	public boolean isSensor;
	public final Filter filter = new Filter();
}
