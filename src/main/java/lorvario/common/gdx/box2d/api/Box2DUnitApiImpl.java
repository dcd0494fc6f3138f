/*
 * Binds a Box2D world to the unit manager: units get bodies from the assigned body factory, and
 * contact events reach the units' contact handlers. createWorld registers a unit initializer and a
 * registry listener, builds the world and creates bodies for units that already exist;
 * destroyWorld removes these hooks again. update advances the world in fixed timeStep slices and
 * sets worldLocked during each step. Body destructions and unit additions requested while the
 * world is locked are queued and replayed after the step. A body and its unit point at each other
 * through the body's user data and the unit's BodyComponent.
 */
package lorvario.common.gdx.box2d.api;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.physics.BodyQuery;
import com.physics.BodyRayCast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lorvario.common.gdx.api.UnitApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.common.gdx.box2d.components.BodyComponent;
import lorvario.common.gdx.box2d.util.Box2DHtmlAdapter;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitDef;
import lorvario.common.gdx.unit.UnitInitializer;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.pool.Poolable;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.math.RectFloat;

public class Box2DUnitApiImpl extends AbstractApi implements Box2DUnitApi {

	@Autowired
	Pool<AddUnitInfo> addUnitInfoPool;

	/**
	 * Must be set through setBodyFactory before createWorld, because createWorld and createBody
	 * call it without a null check.
	 */
	private Callable.CRP<Body, BodyInitInfo> bodyFactory;

	@Autowired
	public Pool<BodyInitInfo> bodyInitInfoPool;

	/**
	 * Time accumulated but not yet consumed by fixed-size world steps
	 */
	private float dtRemainder;

	@Autowired
	public UnitApi unitApi;

	private World world;

	Box2DHtmlAdapter worldHtmlRenderer;

	/**
	 * True only while world.step runs, because Box2D's world cannot be modified during a step;
	 * destroyBody and addUnit read it to defer their work.
	 */
	private boolean worldLocked;

	/**
	 * Holds addUnit requests made while the world was locked; update drains it after each step and
	 * returns each entry to addUnitInfoPool.
	 */
	List<AddUnitInfo> addUnitInfos = new ArrayList<AddUnitInfo>();
	/**
	 * Step length in seconds; 1/50 gives 50 world steps per second of accumulated time.
	 */
	public float timeStep = 1f / 50f;
	public int velocityIterations = 3;
	public int positionIterations = 3;

	/**
	 * Holds bodies whose destruction was requested during a step; the contains check in
	 * destroyBody keeps each body in it only once.
	 */
	private List<Body> bodiesToDestroy = new ArrayList<Body>();

	/**
	 * Filters are consulted first for every contact phase, and the first one returning true
	 * consumes the contact.
	 */
	private Registry<ContactFilter> contactFilters = new RegistryImpl<ContactFilter>();

	/**
	 * Callbacks run on each new body after addUnit positions it and before the caller's own
	 * callback.
	 */
	private Registry<Callable.CP2<Unit, Body>> initializers = new RegistryImpl<Callable.CP2<Unit, Body>>();

	/**
	 * Runs when the unit manager initializes a unit, so while createWorld's registration is in
	 * place, each newly added unit gets a body.
	 */
	private final UnitInitializer unitBodyInitializer = new UnitInitializer() {
		@Override
		public void initializeUnit(Unit unit, UnitDef def) {
			assert world != null : "World not created";
			assert bodyFactory != null : "Body factory not assigned";
			assert !worldLocked : "Cant create body while world updaing";

			createBody(unit);
		}
	};

	/**
	 * Raw-typed listener that detaches and destroys a unit's body before the unit leaves the
	 * manager's registry.
	 */
	private Registry.Listener.Adapter<Unit> unitListener = new Registry.Listener.Adapter() {
		@Override
		public void beforeRemove(Registry registry, Object element) {
			destroyUnitBody(registry, (Unit) element);
		}

		public void destroyUnitBody(Registry<Unit> registry, Unit unit) {
			Body body = findBody(unit);
			if (body != null) {
				// kill ref to unit
				body.setUserData(null);
				// Clearing user data first satisfies destroyBody's assertion, and if destruction
				// is deferred, findUnit on the queued body already returns null.
				destroyBody(body);
			}
		}

	};

	/**
	 * Forwards all four Box2D callbacks to dispatchContact, passing the manifold only for preSolve
	 * and the impulse only for postSolve.
	 */
	private final ContactListener contactListener = new ContactListener() {

		// One ContactInfo is reused for every handler call, so handlers must copy any field they
		// keep, since the next dispatch overwrites it.
		UnitContactHandler.ContactInfo contactInfo = new UnitContactHandler.ContactInfo();

		private void dispatchContact(ContactPhase phase, Contact c, Manifold m, ContactImpulse i) {
			Fixture a = c.getFixtureA();
			Fixture b = c.getFixtureB();

			// a filter that handles the contact stops further dispatching
			if (!contactFilters.isEmpty()) {
				Iterator<ContactFilter> iterator = contactFilters.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().processContact(phase, c, m, i, a, b)) {
						contactFilters.terminateIterator(iterator);
						return;
					}
				}
			}

			int idxA = c.getChildIndexA();
			int idxB = c.getChildIndexB();

			// Dispatches twice with the fixtures swapped, so for a contact between units U1 and
			// U2, handlers on U1 see U1 as unit and U2 as otherUnit, and the reverse holds for U2.
			dispatchToUnit(phase, c, m, i, a, idxA, b, idxB);
			dispatchToUnit(phase, c, m, i, b, idxB, a, idxA);

		}

		private void dispatchToUnit(ContactPhase phase, Contact c, Manifold m, ContactImpulse i, Fixture a, int idxA,
				Fixture b, int idxB) {
			Body body = a.getBody();
			Unit unit = findUnit(body);
			if (unit != null) {
				Registry<UnitContactHandler> contactHandlers = unit.getApis(UnitContactHandler.class);
				if (contactHandlers != null) {

					// All fields are reassigned before each handler runs, so changes one handler
					// makes to contactInfo do not reach the next handler.
					for (UnitContactHandler contactHandler : contactHandlers) {
						contactInfo.fixture = a;
						contactInfo.body = body;
						contactInfo.unit = unit;
						contactInfo.contact = c;
						contactInfo.otherFixture = b;
						contactInfo.otherBody = b.getBody();
						// Null when the other body's user data is not a Unit.
						contactInfo.otherUnit = findUnit(contactInfo.otherBody);

						switch (phase) {

						case POST_SOLVE:
							contactHandler.postSolve(contactInfo, i);
							break;

						case PRE_SOLVE:
							contactHandler.preSolve(contactInfo, m);
							break;

						case BEGIN:
							contactHandler.beginContact(contactInfo);
							break;

						case END:
							contactHandler.endContact(contactInfo);
							break;
						default:
							break;
						}
					}

				}

			}

		}

		@Override
		public void beginContact(Contact contact) {
			dispatchContact(ContactPhase.BEGIN, contact, null, null);
		}

		@Override
		public void endContact(Contact contact) {
			dispatchContact(ContactPhase.END, contact, null, null);
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
			dispatchContact(ContactPhase.PRE_SOLVE, contact, oldManifold, null);
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
			dispatchContact(ContactPhase.POST_SOLVE, contact, null, impulse);
		}

	};

	/**
	 * Both helpers are reused across calls; the query is reset in finally blocks after each use.
	 */
	private final BodyQuery query = new BodyQuery();
	private final BodyRayCast rayCast = new BodyRayCast();

	Holder<World> worldHolder = new Holder.Impl<World>();

	@Override
	public List<Body> queryBodies(RectFloat rect, boolean inside) {
		assert world != null;
		try {
			// Returns a separate copy of the query's result list; reset runs on the query
			// afterwards.
			return new ArrayList<Body>(query.find(world, rect, inside));
		} finally {
			query.reset();
		}
	}

	/**
	 * Scratch list for rayCast.cast, cleared at the start of each rayCastUnits call.
	 */
	private final List<Body> tmp = new ArrayList<Body>();

	/**
	 * Takes a pooled BodyInitInfo, lets the factory build the body, then links the two both ways
	 * through user data and BodyComponent; a null result leaves the unit without a body.
	 */
	protected Body createBody(Unit unit) {
		BodyInitInfo args = bodyInitInfoPool.get();
		args.world = world;
		args.unit = unit;

		Body body = bodyFactory.call(args);
		if (body != null) {
			body.setUserData(unit);
			unit.addComponent(BodyComponent.class).body = body;
		}
		return body;
	}

	@Override
	public List<Unit> queryUnits(RectFloat rect) {
		return queryUnits(rect, false);
	}

	@Override
	public List<Unit> queryUnits(RectFloat rect, boolean outside) {
		assert world != null : "box2d world not initialized";
		List<Unit> units;
		try {
			// The query gets inside = !outside, so queryUnits(rect) asks with inside = true.
			List<Body> bodies = query.find(world, rect, !outside);
			units = new ArrayList<Unit>(bodies.size());
			for (Body body : bodies) {
				Unit unit = findUnit(body);
				// Bodies without Unit user data are skipped, so the result can be shorter than the
				// body list.
				if (unit != null) {
					units.add(unit);
				}
			}
		} finally {
			query.reset();
		}
		return units;
	}

	@Override
	public void rayCastUnits(RayCastInfo info, List<Unit> units, List<Vector2> inspectionHitPoints) {
		assert units != null;
		tmp.clear();
		// Results are appended to the caller's list, which is not cleared; hits on bodies without
		// a unit are dropped.
		List<Body> bodies = rayCast.cast(world, info, tmp, inspectionHitPoints);
		for (Body body : bodies) {
			Unit unit = findUnit(body);
			if (unit != null) {
				units.add(unit);
			}
		}
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void destroy() {
		if (world != null) {
			destroyWorld();
		}
		super.destroy();
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public World createWorld() {
		return createWorld(null, true);
	}

	@Override
	public World createWorld(Vector2 gravity) {
		return createWorld(gravity, true);
	}

	@Override
	public World createWorld(Vector2 gravity, boolean doSleep) {
		assert world == null : "World already created";
		// Hooks the unit manager so that later units get bodies and removed units lose them; units
		// that already exist are handled by the loop below, once the world is set.
		unitApi.getUnitManager().initializers().add(unitBodyInitializer);
		unitApi.getUnitManager().units().addListener(unitListener);
		// A null gravity means zero gravity; createWorld() takes this path.
		if (gravity == null) {
			gravity = new Vector2(0f, 0f);
		}
		world = new World(gravity, doSleep);
		world.setContactListener(contactListener);
		// worldHolder mirrors world so callers of world() see the new instance; destroyWorld sets
		// it back to null.
		worldHolder.set(world);

		for (Unit unit : unitApi.getUnitManager().units()) {
			createBody(unit);
		}

		// The debug renderer is fetched and registered only once; later worlds only rebind it.
		if (game.getDebugServer() != null) {

			if (worldHtmlRenderer == null) {
				worldHtmlRenderer = context.getBean(Box2DHtmlAdapter.class);
				game.getDebugServer().addHandler(worldHtmlRenderer, "/box2d/world");
			}
			worldHtmlRenderer.bind(world);
		}

		return world;
	}

	@Override
	public void destroyWorld() {
		assert world != null : "World is not created";
		if (worldHtmlRenderer != null) {
			worldHtmlRenderer.unbind();
		}
		unitApi.getUnitManager().initializers().remove(unitBodyInitializer);
		unitApi.getUnitManager().units().removeListener(unitListener);
		// Disposing the world discards its bodies, so the pending destroy queue is cleared rather
		// than replayed.
		world.dispose();
		this.worldHolder.set(world = null);
		bodiesToDestroy.clear();
	}

	@Override
	public void update(float dt) {
		assert world != null;
		// Example: with timeStep 0.02, remainder 0.005 and dt 0.041, the sum is 0.046, which gives
		// two steps and leaves 0.006 for the next call.
		dtRemainder += dt;

		while (dtRemainder >= timeStep) {
			worldLocked = true;
			world.step(timeStep, velocityIterations, positionIterations);
			worldLocked = false;

			// Deferred destructions run after worldLocked is cleared, so destroyBody reaches
			// world.destroyBody instead of queueing the body again.
			if (!bodiesToDestroy.isEmpty()) {
				int size = bodiesToDestroy.size();
				for (int i = 0; i < size; ++i) {
					destroyBody(bodiesToDestroy.get(i));
				}
				bodiesToDestroy.clear();
			}

			if (!addUnitInfos.isEmpty()) {
				// Iterates from the end so that remove(i) does not shift unprocessed entries,
				// which means queued units are created in reverse order of request.
				for (int i = addUnitInfos.size() - 1; i >= 0; --i) {
					AddUnitInfo info = addUnitInfos.get(i);
					addUnit(info.id, info.x, info.y, info.angle, info.callback, info.param);
					addUnitInfoPool.put(info);
					addUnitInfos.remove(i);
				}
			}

			dtRemainder -= timeStep;
		}
		// The unit API is updated once with the full dt, not once per physics step.
		unitApi.update(dt);
	}

	/**
	 * Удаляет физическое тело.<br>
	 * Если выполняется {@link World#step(float, int, int) update()}, отложит
	 * выполнение удаления до завершения апдейта
	 */
	@Override
	public void destroyBody(Body body) {
		assert body.getUserData() == null : "Destroying body with user data!";
		if (worldLocked) {
			// Repeated requests for the same body during a step queue it once, so
			// world.destroyBody is not called twice on it.
			if (!bodiesToDestroy.contains(body)) {
				bodiesToDestroy.add(body);
			}
		} else {
			world.destroyBody(body);
		}
	}

	@Override
	public Body getBody(Unit unit) {
		// Unlike findBody, this does not check for a missing BodyComponent.
		return unit.get(BodyComponent.class).body;
	}

	@Override
	public Body findBody(Unit unit) {
		BodyComponent bc = unit.getComponent(BodyComponent.class);
		return bc == null ? null : bc.body;
	}

	@Override
	public Vector2 findBodyPosition(Unit unit) {
		BodyComponent bc = unit.getComponent(BodyComponent.class);
		// Reads the position for the unit's current frame; returns null when the unit has no
		// BodyComponent.
		return bc == null ? null : bc.getBodyPosition(unit.getFrame());
	}

	@Override
	public void setBodyPosition(Unit unit, Vector2 newPosition) {
		BodyComponent bc = unit.getComponent(BodyComponent.class);
		if (bc != null)
			bc.setBodyPosition(newPosition);
	}

	@Override
	public void setBodyPosition(Unit unit, Vector2 newPosition, float newAngle) {
		BodyComponent bc = unit.getComponent(BodyComponent.class);
		if (bc != null)
			bc.setBodyPosition(newPosition, newAngle);
	}

	@Override
	public Unit getUnit(Body body) {
		Unit unit = findUnit(body);
		assert unit != null;
		return unit;
	}

	@Override
	public Unit findUnit(Body body) {
		assert body != null;
		Object userData = body.getUserData();
		// Any user data that is not a Unit, including null after detachment, yields null instead
		// of a ClassCastException.
		return (Unit) (userData instanceof Unit ? userData : null);
	}

	@Override
	public boolean containsBody(Unit unit) {
		return unit.containsComponent(BodyComponent.class);
	}

	@Override
	public void setBodyFactory(Callable.CRP<Body, BodyInitInfo> factory) {
		this.bodyFactory = factory;
	}

	@Bean(singleton = false)
	public static class AddUnitInfo implements Poolable {

		public float angle;

		public Callable.CP2<Unit, Object> callback;

		public Object id;

		public Object param;

		public float x;
		public float y;

		@Override
		public void reset() {
			// Clears the references so a pooled info does not keep callbacks or params reachable.
			angle = y = x = 0;
			callback = null;
			id = null;
			param = null;
		}

	}

	@Override
	public <T> void addUnit(Object id, float x, float y, float angle, Callable.CP2<Unit, T> callback, T param) {
		assert id != null;

		// While the world is locked, the arguments are copied into a pooled AddUnitInfo that
		// update replays after the step; the cast erases T, so param travels as Object.
		if (worldLocked) {
			AddUnitInfo info = addUnitInfoPool.get();
			info.angle = angle;
			info.x = x;
			info.y = y;
			info.id = id;
			info.callback = (Callable.CP2<Unit, Object>) callback;
			info.param = param;

			assert !addUnitInfos.contains(info);

			addUnitInfos.add(info);
		} else {
			// unitApi.addUnit triggers unitBodyInitializer, which creates the body before the
			// transform below is applied.
			Unit unit = unitApi.addUnit(id);
			// body initialized in initializer
			assert containsBody(unit) : "Body was not created for unit: " + unit;
			Body body = getBody(unit);
			// Sets the transform first, then runs the registered initializers, then the callback,
			// so both of them see the body at (x, y, angle).
			body.setTransform(x, y, angle);

			for (Callable.CP2<Unit, Body> init : initializers) {
				init.call(unit, body);
			}

			if (callback != null)
				callback.call(unit, param);
		}
	}

	@Override
	public void addUnit(Object id, float x, float y, float angle) {
		addUnit(id, x, y, angle, null, null);
	}

	@Override
	public void addUnit(Object id, float x, float y) {
		addUnit(id, x, y, 0);
	}

	@Override
	public void applyForce(Body body, Vector2 force) {
		body.applyForceToCenter(force);
	}

	@Override
	public void applyImpulse(Body body, Vector2 impulse) {
		body.applyLinearImpulse(impulse, body.getWorldCenter());
	}

	@Override
	public Registry<ContactFilter> contactFilters() {
		return contactFilters;
	}

	@Override
	public Holder<World> world() {
		return worldHolder;
	}

	@Override
	public Body findUnitBody(String unitId) {
		Unit unit = unitApi.getUnitManager().findUnit(unitId);
		return unit == null ? null : findBody(unit);
	}

	@Override
	public Registry<Callable.CP2<Unit, Body>> initializers() {
		return initializers;
	}

}
