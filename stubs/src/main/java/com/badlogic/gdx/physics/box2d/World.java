// Stand-in for libGDX 0.9.6's World: a 2-D physics world, simulated by jbox2d; hands back the same Body/Fixture objects every time.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import org.jbox2d.common.Vec2;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class World {
	private final org.jbox2d.dynamics.World world;
	private final Map<org.jbox2d.dynamics.Body, Body> bodies = new IdentityHashMap<org.jbox2d.dynamics.Body, Body>();
	final Map<org.jbox2d.dynamics.Fixture, Fixture> fixtures = new IdentityHashMap<org.jbox2d.dynamics.Fixture, Fixture>();
	private final Contact contact = new Contact(this, null);
	private final Manifold manifold = new Manifold();
	private final ContactImpulse impulse = new ContactImpulse();

	public World(Vector2 gravity, boolean doSleep) {
		world = new org.jbox2d.dynamics.World(new Vec2(gravity.x, gravity.y));
		world.setAllowSleep(doSleep);
	}

	public Body createBody(BodyDef def) {
		org.jbox2d.dynamics.BodyDef d = new org.jbox2d.dynamics.BodyDef();
		d.type = def.type == BodyDef.BodyType.StaticBody ? org.jbox2d.dynamics.BodyType.STATIC
			: def.type == BodyDef.BodyType.KinematicBody ? org.jbox2d.dynamics.BodyType.KINEMATIC
				: org.jbox2d.dynamics.BodyType.DYNAMIC;
		d.position.set(def.position.x, def.position.y);
		d.angle = def.angle;
		d.linearVelocity.set(def.linearVelocity.x, def.linearVelocity.y);
		d.angularVelocity = def.angularVelocity;
		d.linearDamping = def.linearDamping;
		d.angularDamping = def.angularDamping;
		d.allowSleep = def.allowSleep;
		d.awake = def.awake;
		d.fixedRotation = def.fixedRotation;
		d.bullet = def.bullet;
		d.active = def.active;
		d.gravityScale = def.gravityScale;
		org.jbox2d.dynamics.Body b = world.createBody(d);
		Body body = new Body(this, b);
		bodies.put(b, body);
		return body;
	}

	public void destroyBody(Body body) {
		for (Fixture fixture : body.getFixtureList())
			fixtures.remove(fixture.fixture);
		bodies.remove(body.body);
		world.destroyBody(body.body);
	}

	public void step(float timeStep, int velocityIterations, int positionIterations) {
		world.step(timeStep, velocityIterations, positionIterations);
	}

	/** The listener gets one reused Contact object, set to the current contact. */
	public void setContactListener(final ContactListener listener) {
		world.setContactListener(listener == null ? null : new org.jbox2d.callbacks.ContactListener() {
			public void beginContact(org.jbox2d.dynamics.contacts.Contact c) {
				contact.contact = c;
				listener.beginContact(contact);
			}

			public void endContact(org.jbox2d.dynamics.contacts.Contact c) {
				contact.contact = c;
				listener.endContact(contact);
			}

			public void preSolve(org.jbox2d.dynamics.contacts.Contact c, org.jbox2d.collision.Manifold m) {
				contact.contact = c;
				listener.preSolve(contact, manifold);
			}

			public void postSolve(org.jbox2d.dynamics.contacts.Contact c, org.jbox2d.callbacks.ContactImpulse i) {
				contact.contact = c;
				listener.postSolve(contact, impulse);
			}
		});
	}

	/** Reports the fixtures whose bounding boxes overlap the rectangle. */
	public void QueryAABB(final QueryCallback callback, float lowerX, float lowerY, float upperX, float upperY) {
		world.queryAABB(new org.jbox2d.callbacks.QueryCallback() {
			public boolean reportFixture(org.jbox2d.dynamics.Fixture f) {
				return callback.reportFixture(fixtures.get(f));
			}
		}, new org.jbox2d.collision.AABB(new Vec2(lowerX, lowerY), new Vec2(upperX, upperY)));
	}

	/** Reports the fixtures on the ray from point1 to point2. */
	public void rayCast(final RayCastCallback callback, Vector2 point1, Vector2 point2) {
		final Vector2 point = new Vector2(), normal = new Vector2();
		world.raycast(new org.jbox2d.callbacks.RayCastCallback() {
			public float reportFixture(org.jbox2d.dynamics.Fixture f, Vec2 p, Vec2 n, float fraction) {
				return callback.reportRayFixture(fixtures.get(f), point.set(p.x, p.y), normal.set(n.x, n.y), fraction);
			}
		}, new Vec2(point1.x, point1.y), new Vec2(point2.x, point2.y));
	}

	public Iterator<Body> getBodies() {
		ArrayList<Body> list = new ArrayList<Body>();
		for (org.jbox2d.dynamics.Body b = world.getBodyList(); b != null; b = b.getNext())
			list.add(bodies.get(b));
		return list.iterator();
	}

	public List<Contact> getContactList() {
		ArrayList<Contact> list = new ArrayList<Contact>();
		for (org.jbox2d.dynamics.contacts.Contact c = world.getContactList(); c != null; c = c.getNext())
			list.add(new Contact(this, c));
		return list;
	}

	public void dispose() {
	}
}
