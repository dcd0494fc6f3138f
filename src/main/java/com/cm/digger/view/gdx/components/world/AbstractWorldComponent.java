/*
 * An abstract base for components that draw the game world. It listens to WorldApi and turns
 * world-loaded and world-destroyed events into the two abstract hooks that subclasses implement.
 * It also maps cell coordinates to pixels with y flipped, using a lazily cached world height held
 * in a static field shared by every instance. Scaling, normalising and screen-to-component helpers
 * all return the shared v2 vector. Effects use pooled PlayerGdxAdapter actors placed on a layer
 * and played once via playAndDispose.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Orientation;

import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.pool.PoolManager;

public abstract class AbstractWorldComponent extends 
AbstractComponent{

	@Autowired
	public ClipFactory clipFactory;

	@Autowired
	public PoolManager poolManager;

 	@Autowired
	public ApiHolder apiHolder;

	/**
	 * v2 is reused scratch space. Values returned from the helpers must be read before the next
	 * helper call overwrites them.
	 */
	public Vector2 v2 = new Vector2();
	
	static final int CELL_INNER_SIZE = 36;
	static final int CELL_EDGE_WIDTH = 3;
	/**
	 * Each cell spans 36 + 3 * 2 = 42 pixels.
	 */
	static final int CELL_VIEW_SIZE = CELL_INNER_SIZE + CELL_EDGE_WIDTH * 2;
	static int WORLD_HEIGHT = 0;

	@Override
	public void init() {
		super.init();
		apiHolder.getWorldApi().addEventConsumer(this);
	}

	@Override
	public void destroy() {
		super.destroy();
		apiHolder.getWorldApi().removeEventConsumer(this);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);

		if (event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
			destroyWorldResources();
		} else if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
			loadWorldResources();
		}

	}

	// Converts cell coordinates to view pixels, flipping the y axis
	public void boundsToGdxCoordinates(Vector2 v) {
		// The height is fetched once, the first time a world exists. While it is 0, y comes out as
		// -42 - y * 42.
		if (WORLD_HEIGHT == 0) {
			World world = apiHolder.getWorldApi().getWorld();
			if (world != null) {
				WORLD_HEIGHT = world.height;
			}
		}

		v.x *= CELL_VIEW_SIZE;
		// Cell rows grow downward, but view y grows upward. With height 10, cell (2, 3) becomes x
		// 84 and y 420 - 42 - 126 = 252.
		v.y = WORLD_HEIGHT * CELL_VIEW_SIZE - CELL_VIEW_SIZE - v.y
				* CELL_VIEW_SIZE;
	}

	public Vector2 toScaledCoordinates(float x, float y) {
		// Results are truncated to whole pixels by the int cast.
		v2.x = (int) (x * GdxHelper.screenScale.x);
		v2.y = (int) (y * GdxHelper.screenScale.y);
		return v2;
	}
	
	public Vector2 toNormalizedCoordinates(float x, float y) {
		v2.x = (int) (x / GdxHelper.screenScale.x);
		v2.y = (int) (y / GdxHelper.screenScale.y);
		return v2;
	}
	
	public Vector2 globalToComponentCoordinates(float x, float y) {
		v2.x = x;
		// Input y is measured from the top of the screen: on a 480-pixel-high screen, y 100
		// becomes 380.
		v2.y = Gdx.graphics.getHeight() - y;
		return v2;
	}
	
	/**
	 * It allocates its own vector and rectangle. It copies x and y before the second scaling call
	 * overwrites v2.
	 */
	public Rectangle getGlobalScaledActorBounds(Actor a) {
		Vector2 rv = new Vector2();
		GdxHelper.toRootCoordinates(a, rv);
		
		Rectangle rectangle = new Rectangle();
		Vector2 scaled = toScaledCoordinates(rv.x, rv.y);
		rectangle.x = scaled.x;
		rectangle.y = scaled.y;
		scaled = toScaledCoordinates(a.width, a.height);
		rectangle.width = scaled.x;
		rectangle.height = scaled.y;
		return rectangle;
	}

	public boolean isActorHit(Actor a, int x, int y) {
		Rectangle gsb = getGlobalScaledActorBounds(a);
		return isRectangleHit(gsb, x, y);
	}
	
	/**
	 * x and y are screen coordinates with y pointing down. They are flipped before testing against
	 * r, which is in scaled root coordinates.
	 */
	public boolean isRectangleHit(Rectangle r, int x, int y) {
		Vector2 c = globalToComponentCoordinates(x, y);
		return r.contains(c.x, c.y);
	}
	
	protected void placeActor(Bounds bounds, Actor effect, int opposite,
			Dir dir) {
		// Offsetting by half a cell puts the actor at the cell centre: both x and y gain 21 pixels
		// after conversion. opposite then shifts x further.
		v2.x = bounds.x + 0.5f;
		v2.y = bounds.y - 0.5f;

		boundsToGdxCoordinates(v2);
		effect.x = v2.x + opposite;
		effect.y = v2.y;

		if (dir != null) {
			// E mirrors horizontally. N and S also mirror and then rotate by 90 and -90 degrees. W
			// and a null dir leave the actor's scale and rotation untouched.
			switch (dir) {
			case E:
				effect.scaleX = -1;
				break;
			case N:
				effect.scaleX = -1;
				effect.rotation = 90;
				break;
			case S:
				effect.scaleX = -1;
				effect.rotation = -90;
				break;
			case W:
				break;
			default:
				break;
			}
		}
	}

	public void alignActorToUnitBounds(Bounds bounds, Actor actor) {
		placeActor(bounds, actor, 0, null);
	}
	
	/**
	 * The player is bound and attached but not started; the caller decides what to play.
	 */
	public PlayerGdxAdapter addAnimationSet(String animationSetId, Group effectsSubstage) {
		PlayerGdxAdapter actor = poolManager.get(PlayerGdxAdapter.class);
		actor.bind(animationSetId);
		effectsSubstage.addActor(actor);
		return actor;
	}

	public Actor playEffect(String animationSetId,
			String animationName, 
			Group effectsSubstage,int ex, int ey) {
		// ex and ey are used as pixel positions directly, without any cell conversion.
		PlayerGdxAdapter effect = poolManager.get(PlayerGdxAdapter.class);
		effectsSubstage.addActor(effect);		
		effect.x = ex;
		effect.y = ey;
		effect.playAndDispose(clipFactory.call(animationSetId).get(animationName));		
		return effect;
	}


	public abstract void destroyWorldResources();

	public abstract void loadWorldResources();

	/**
	 * The actor is placed at the cell centre with no direction. Then the same direction mapping as
	 * placeActor is applied from the Orientation component.
	 */
	protected Actor playEffectOnLayer(String effectId, String animationName,
			WorldLayerComponent layer, Bounds bounds, Orientation orientation) {
		PlayerGdxAdapter actor = poolManager.get(PlayerGdxAdapter.class);
		layer.addActor(actor);
		alignActorToUnitBounds(bounds, actor);

		if (orientation != null) {
			switch (orientation.dir) {
			case E:
				actor.scaleX = -1;
				break;
			case N:
				actor.scaleX = -1;
				actor.rotation = 90;
				break;
			case S:
				actor.scaleX = -1;
				actor.rotation = -90;
				break;
			case W:
				break;
			default:
				break;
			}
		}
		actor.playAndDispose(clipFactory.call(effectId).get(animationName));
		return actor;
	}

	public Actor playEffect(Unit unit, String effectId, String animationName,
			WorldLayerComponent layer, boolean needsOrientation) {
		Actor result = null;
		// The assert only runs when assertions are enabled. A unit without Bounds produces no
		// effect and a null result.
		assert unit != null;
		Bounds bounds = unit.getComponent(Bounds.class);
		if (bounds != null) {
			result = playEffectOnLayer(effectId, animationName, layer, bounds,
					needsOrientation ? unit.getComponent(Orientation.class)
							: null);
		}
		return result;
	}
}
