// Stand-in for libGDX 0.9.6's Body: a rigid body of a World; one wrapper object per jbox2d body.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import org.jbox2d.common.Vec2;

import java.util.ArrayList;

public class Body {
	private final World world;
	final org.jbox2d.dynamics.Body body;
	private final ArrayList<Fixture> fixtures = new ArrayList<Fixture>();
	private Object userData;

	Body(World world, org.jbox2d.dynamics.Body body) {
		this.world = world;
		this.body = body;
	}

	static org.jbox2d.dynamics.Filter convert(Filter filter) {
		org.jbox2d.dynamics.Filter f = new org.jbox2d.dynamics.Filter();
		f.categoryBits = filter.categoryBits & 0xffff;
		f.maskBits = filter.maskBits & 0xffff;
		f.groupIndex = filter.groupIndex;
		return f;
	}

	private static Vector2 vector(Vec2 v) {
		return new Vector2(v.x, v.y);
	}

	private Fixture add(org.jbox2d.dynamics.Fixture f) {
		Fixture fixture = new Fixture(this, f);
		fixtures.add(fixture);
		world.fixtures.put(f, fixture);
		return fixture;
	}

	public Fixture createFixture(FixtureDef def) {
		org.jbox2d.dynamics.FixtureDef d = new org.jbox2d.dynamics.FixtureDef();
		d.shape = def.shape.shape;
		d.friction = def.friction;
		d.restitution = def.restitution;
		d.density = def.density;
		d.isSensor = def.isSensor;
		d.filter = convert(def.filter);
		return add(body.createFixture(d));
	}

	public Fixture createFixture(Shape shape, float density) {
		return add(body.createFixture(shape.shape, density));
	}

	/** The body's fixtures (the live list). */
	public ArrayList<Fixture> getFixtureList() {
		return fixtures;
	}

	public World getWorld() {
		return world;
	}

	public BodyDef.BodyType getType() {
		switch (body.getType()) {
		case STATIC:
			return BodyDef.BodyType.StaticBody;
		case KINEMATIC:
			return BodyDef.BodyType.KinematicBody;
		default:
			return BodyDef.BodyType.DynamicBody;
		}
	}

	public Vector2 getPosition() {
		return vector(body.getPosition());
	}

	public float getAngle() {
		return body.getAngle();
	}

	public void setTransform(Vector2 position, float angle) {
		setTransform(position.x, position.y, angle);
	}

	public void setTransform(float x, float y, float angle) {
		body.setTransform(new Vec2(x, y), angle);
	}

	public Vector2 getWorldCenter() {
		return vector(body.getWorldCenter());
	}

	public Vector2 getLocalCenter() {
		return vector(body.getLocalCenter());
	}

	public Vector2 getLinearVelocity() {
		return vector(body.getLinearVelocity());
	}

	public float getAngularVelocity() {
		return body.getAngularVelocity();
	}

	public float getLinearDamping() {
		return body.getLinearDamping();
	}

	public float getAngularDamping() {
		return body.getAngularDamping();
	}

	public float getGravityScale() {
		return body.getGravityScale();
	}

	public float getMass() {
		return body.getMass();
	}

	public float getInertia() {
		return body.getInertia();
	}

	public MassData getMassData() {
		org.jbox2d.collision.shapes.MassData m = new org.jbox2d.collision.shapes.MassData();
		body.getMassData(m);
		MassData data = new MassData();
		data.mass = m.mass;
		data.center.set(m.center.x, m.center.y);
		data.I = m.I;
		return data;
	}

	public void setMassData(MassData data) {
		org.jbox2d.collision.shapes.MassData m = new org.jbox2d.collision.shapes.MassData();
		m.mass = data.mass;
		m.center.set(data.center.x, data.center.y);
		m.I = data.I;
		body.setMassData(m);
	}

	public void applyForceToCenter(Vector2 force) {
		body.applyForceToCenter(new Vec2(force.x, force.y));
	}

	public void applyLinearImpulse(Vector2 impulse, Vector2 point) {
		body.applyLinearImpulse(new Vec2(impulse.x, impulse.y), new Vec2(point.x, point.y));
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}
}
