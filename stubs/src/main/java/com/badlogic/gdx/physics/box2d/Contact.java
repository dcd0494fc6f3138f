// Stand-in for libGDX 0.9.6's Contact: two fixtures whose bounding boxes overlap.
package com.badlogic.gdx.physics.box2d;

public class Contact {
	private final World world;
	org.jbox2d.dynamics.contacts.Contact contact;

	Contact(World world, org.jbox2d.dynamics.contacts.Contact contact) {
		this.world = world;
		this.contact = contact;
	}

	public boolean isTouching() {
		return contact.isTouching();
	}

	public Fixture getFixtureA() {
		return world.fixtures.get(contact.getFixtureA());
	}

	public Fixture getFixtureB() {
		return world.fixtures.get(contact.getFixtureB());
	}

	public int getChildIndexA() {
		return contact.getChildIndexA();
	}

	public int getChildIndexB() {
		return contact.getChildIndexB();
	}
}
