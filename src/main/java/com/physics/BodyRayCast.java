package com.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import java.util.List;

import lorvario.common.gdx.box2d.api.RayCastInfo;
import lorvario.common.gdx.box2d.model.info.ContactInfo;

/**
 * Reusable ray cast from info.from to info.to: CLOSEST gives the first body hit, MULTIPLE every
 * body hit. With info.filter only fixtures that would collide with that filter count.
 */
public class BodyRayCast implements RayCastCallback {

	private RayCastInfo info;

	private List<Body> bodies;

	private List<Vector2> hitPoints;

	private Body closest;

	private final Vector2 closestPoint = new Vector2();

	/**
	 * Adds the bodies hit to out and returns it; hit points are added to hitPoints when it is not
	 * null.
	 */
	public List<Body> cast(World world, RayCastInfo info, List<Body> out, List<Vector2> hitPoints) {
		this.info = info;
		this.bodies = out;
		this.hitPoints = hitPoints;
		closest = null;
		try {
			world.rayCast(this, info.from, info.to);
			if (closest != null) {
				out.add(closest);
				if (hitPoints != null) {
					hitPoints.add(new Vector2(closestPoint));
				}
			}
		} finally {
			this.info = null;
			this.bodies = null;
			this.hitPoints = null;
			closest = null;
		}
		return out;
	}

	@Override
	public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
		if (info.filter != null && !collides(info.filter, fixture.getFilterData())) {
			// ignored, the ray goes on
			return -1;
		}
		Body body = fixture.getBody();
		if (info.mode == RayCastInfo.RayCastMode.CLOSEST) {
			closest = body;
			closestPoint.set(point);
			// clips the ray, so only nearer fixtures are reported later
			return fraction;
		}
		if (!bodies.contains(body)) {
			bodies.add(body);
			if (hitPoints != null) {
				hitPoints.add(new Vector2(point));
			}
		}
		return 1;
	}

	private static boolean collides(ContactInfo filter, Filter f) {
		if (filter.groupIndex != 0 && filter.groupIndex == f.groupIndex) {
			return filter.groupIndex > 0;
		}
		return (filter.maskBits & f.categoryBits) != 0 && (f.maskBits & filter.categoryBits) != 0;
	}
}
