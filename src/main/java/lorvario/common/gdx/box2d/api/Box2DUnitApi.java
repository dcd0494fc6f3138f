package lorvario.common.gdx.box2d.api;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;

import java.util.List;

import lorvario.common.gdx.api.Api;
import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.registry.Registry;
import lorvario.util.math.RectFloat;

/**
 * To manage box2d world.
 */
public interface Box2DUnitApi extends Api {

	/**
	 * These match the Box2D contact listener callbacks: beginContact, preSolve, postSolve and
	 * endContact.
	 */
	public enum ContactPhase {
		BEGIN, PRE_SOLVE, POST_SOLVE, END
	}

	public interface ContactFilter {

		/**
		 * In Box2D the manifold belongs to the pre-solve step and the impulse to the post-solve
		 * step. fa and fb are the two fixtures in contact.
		 */
		public boolean processContact(ContactPhase phase, Contact cp, Manifold manifold, ContactImpulse ci,
				Fixture fa, Fixture fb);
	}

	Registry<ContactFilter> contactFilters();

	void addUnit(Object unitType, float x, float y);

	void addUnit(Object unitType, float x, float y, float angle);

	/**
	 * Adds unit of specified type in specified position having specified angle.
	 * Adds that with user-level {@link Callable.CP2} initializer.
	 * 
	 * @param unitType
	 * @param x
	 * @param y
	 * @param angle
	 * @param initializer
	 * @param initParam
	 */
	<T> void addUnit(Object unitType, float x, float y, float angle, Callable.CP2<Unit, T> initializer, T initParam);

	/**
	 * In Box2D terms, a force acts over the time step, while an impulse changes velocity at once.
	 */
	public void applyForce(Body body, Vector2 force);

	public void applyImpulse(Body body, Vector2 impulse);

	/**
	 * @return whether unit has corresponding body
	 */
	public boolean containsBody(Unit unit);

	/**
	 * Creates box2d world with default settings.
	 */
	public World createWorld();

	/**
	 * Creates box2d world with given gravity vector.
	 */
	public World createWorld(Vector2 gravity);

	/**
	 * Creates box2d world with given gravity vector and sleep-enabled flag.
	 * 
	 * @param gravity
	 *            gravity of a world.
	 * @param doSleep
	 *            enable box2d sleep optimizations when dynamic bodies rest for
	 *            a certain number of frames.
	 * @return created world
	 */
	public World createWorld(Vector2 gravity, boolean doSleep);

	public void destroyBody(Body body);

	void destroyWorld();

	/**
	 * Returns body corresponding to specified unit.
	 */
	public Body findBody(Unit unit);

	/**
	 * Returns position of the body of specified unit.
	 */
	public Vector2 findBodyPosition(Unit unit);

	/**
	 * Returns {@link Unit} for provided {@link Body}.
	 */
	public Unit findUnit(Body b);

	/**
	 * @param unitRef
	 *            reference id of {@link Unit}
	 * 
	 * @return {@link Body} corresponding to specified {@link Unit} ref
	 */
	public Body findUnitBody(String unitRef);

	public Body getBody(Unit unit);

	/**
	 * Returns box2d unit associated with provided body.
	 */
	public Unit getUnit(Body body);

	public World getWorld();

	/**
	 * Each registered callback receives a unit together with its body.
	 */
	Registry<Callable.CP2<Unit, Body>> initializers();

	public List<Body> queryBodies(RectFloat rect, boolean b2dRect);

	public List<Unit> queryUnits(RectFloat rect);

	public List<Unit> queryUnits(RectFloat rect, boolean b2dRect);

	/**
	 * Performs ray-cast units.
	 * 
	 * @param rayCastInfo
	 *            ray-cast parameters
	 * @param units
	 *            list of units of interest
	 * @param results
	 *            out list of result points
	 */
	public void rayCastUnits(RayCastInfo rayCastInfo, List<Unit> units, List<Vector2> results);

	/**
	 * Specifies factory to create bodies for the units
	 * 
	 * @param bodyFactory
	 */
	public void setBodyFactory(Callable.CRP<Body, BodyInitInfo> bodyFactory);

	public void setBodyPosition(Unit unit, Vector2 position);

	public void setBodyPosition(Unit unit, Vector2 position, float angle);

	/**
	 * updates current world
	 * 
	 * @param delta
	 */
	public void update(float delta);

	Holder<World> world();

	/**
	 * The world to create the body in, and the unit the body belongs to.
	 */
	public static class BodyInitInfo {
		public World world;

		public Unit unit;
	}

}
