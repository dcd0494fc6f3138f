package com.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

import lorvario.util.math.RectFloat;

/**
 * Reusable AABB query: collects the bodies whose fixtures overlap a rectangle, or, with inside,
 * only those whose position lies in it. Call reset after using the result.
 */
public class BodyQuery implements QueryCallback {

	private final List<Body> bodies = new ArrayList<Body>();

	private RectFloat rect;

	private boolean inside;

	public List<Body> find(World world, RectFloat rect, boolean inside) {
		this.rect = rect;
		this.inside = inside;
		world.QueryAABB(this, rect.x, rect.y, rect.x + rect.w, rect.y + rect.h);
		return bodies;
	}

	@Override
	public boolean reportFixture(Fixture fixture) {
		Body body = fixture.getBody();
		// A body with several fixtures is reported once per fixture.
		if (!bodies.contains(body) && (!inside || rect.contains(body.getPosition().x, body.getPosition().y))) {
			bodies.add(body);
		}
		return true;
	}

	public void reset() {
		bodies.clear();
		rect = null;
	}
}
