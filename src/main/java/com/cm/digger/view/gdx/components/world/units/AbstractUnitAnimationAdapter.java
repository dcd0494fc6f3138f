/*
 * Base for actors that draw a game unit's animation. It listens to the unit's events, binds an
 * animation set, adds itself to a layer, and follows the unit's bounds every frame.
 * initAnimationAdapter must run before act. removeUnit ends the lifecycle: it unsubscribes and
 * calls destroyWorldResources, which removes the actor. Subclasses provide the first animation and
 * the pool return.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.ClipTextureFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public abstract class AbstractUnitAnimationAdapter extends PlayerGdxAdapter implements UnitEventListener {

	protected static final transient Log log = LogFactory.getLog(AbstractUnitAnimationAdapter.class);
	
	public static final float ANIMATION_NO_TIME_SCALE = 1;
	
	public AbstractWorldComponent parentComponent;
	WorldLayerComponent animationLayer;

	String animationSetName;
	
	public Unit unit;
	/**
	 * The unit's ref as captured at init. removeUnit drops the listener only while the unit still
	 * reports this same ref.
	 */
	private int unitRef;
	
	public AbstractUnitAnimationAdapter() {
	}

	/**
	 * Stops playback before the adapter goes back to its pool, so a reused adapter does not resume
	 * an old clip.
	 */
	public void stopAndReturnToPool() {
		stop();
		returnToPool();
	}
	
	/**
	 * All fields are set before bind and addActor, and initUnitAnimation runs last, so subclasses
	 * see a fully wired adapter. animationSetName falls back to "gameTimeAnimations" only when a
	 * subclass has not set it.
	 */
	public void initAnimationAdapter(Unit unit, InfoApi info, ApiHolder api, ClipFactory clipFactory, ClipTextureFactory clipTextureFactory, AbstractWorldComponent parentComponent, WorldLayerComponent animationLayer) {
		this.unit = unit;
		this.unit.addEventListener(this);
		this.clipFactory = clipFactory;
		this.clipTextureFactory = clipTextureFactory;
		this.unitRef = this.unit.getRef();
		this.parentComponent = parentComponent;
		this.animationLayer = animationLayer;
		if (animationSetName == null) {
			animationSetName = "gameTimeAnimations";
		}

		bind(animationSetName);
		animationLayer.addActor(this);

		initUnitAnimation();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Dereferences unit without a null check, so this must not run before
		// initAnimationAdapter.
		Bounds bounds = unit.getComponent(Bounds.class);
		if (bounds != null) {
			parentComponent.alignActorToUnitBounds(bounds, this);
		}
	}

	public void removeUnit() {
		if (unit != null) {
			if (unit.getRef() == unitRef) {
				unit.removeEventListener(this);
			}
		}

		destroyWorldResources();
	}
	
	public abstract void initUnitAnimation();
	
	public void loadWorldResources() {
		if (log.isDebugEnabled()) {
			log.debug("loadWorldResources for " + this);
		}
	}
	public void destroyWorldResources() {
		if (log.isDebugEnabled()) {
			log.debug("destroyWorldResources for " + this);
		}
		remove();
	}
	
	public abstract void returnToPool();
}
