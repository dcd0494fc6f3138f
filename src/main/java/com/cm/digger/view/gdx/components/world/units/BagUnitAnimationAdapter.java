/*
 * Pooled adapter for bag units. On init and on every unit event it picks the idle and shaking
 * clips from the bag's power-up type. It loops the shaking clip while the bag jitters and fades to
 * partial alpha while the bag overlaps an emerald.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.utils.Pool;
import com.cm.digger.unit.components.Bag;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class BagUnitAnimationAdapter extends AbstractUnitAnimationAdapter {

	/**
	 * newObject is called only when the pool has no free adapter; freed adapters come back through
	 * returnToPool.
	 */
	public static Pool<BagUnitAnimationAdapter> pool = new Pool<BagUnitAnimationAdapter>() {
		@Override
		protected BagUnitAnimationAdapter newObject() {
			return createAdapter();
		}
		
		protected BagUnitAnimationAdapter createAdapter() {
			return new BagUnitAnimationAdapter();
		}
	};
	
	public static BagUnitAnimationAdapter obtainInstance() {
		return pool.obtain();
	}
	
	String idleAnimationName; 
	String shakingAnimationName;
	
	@Override
	public void returnToPool() {
		pool.free(this);
	}

	@Override
	public void initUnitAnimation() {
		refreshAnimation();
	}

	@Override
	public void unitEvent(Unit refreshedUnit, UnitEvent event) {
		// Refreshes on every event, whatever its type.
		refreshAnimation();
	}

	private void refreshAnimation() {
		
		// Reads Bag twice, once through get and once through getComponent. Jittering comes from
		// the first; power-up type and emerald overlap come from the second.
		Bag bag = unit.get(Bag.class);
		Bag refreshedBagComp = unit.getComponent(Bag.class);
		
		animationSetName = "gameTimeAnimations";
		
		// A null power-up type and any type without a case both fall back to the gold clips.
		if (refreshedBagComp.powerUpType != null) {
			switch (refreshedBagComp.powerUpType) {
			case RELOAD:
				idleAnimationName = "_bagReloadIdle";
				shakingAnimationName = "_bagReloadShake";
				break;
			case BOOST:
				idleAnimationName = "_bagPepperIdle";
				shakingAnimationName = "_bagPepperShake";
				break;
			case IMMATERIALITY:
				idleAnimationName = "_bagImmaterialityIdle";
				shakingAnimationName = "_bagImmaterialityShake";
				break;
			case LIFE:
				idleAnimationName = "_bagLifeIdle";
				shakingAnimationName = "_bagLifeShake";
				break;
			case NAPALM:
				// The bomb types pair their idle clip with a Fall clip instead of a Shake clip.
				idleAnimationName = "_napalmBombIdle";
				shakingAnimationName = "_napalmBombFall";
				break;
			case NITROGEN:
				idleAnimationName = "_nitrogenBombIdle";
				shakingAnimationName = "_nitrogenBombFall";
				break;
			default:
				idleAnimationName = "_bagGoldIdle";
				shakingAnimationName = "_bagGoldShake";
			}
		} else {
			idleAnimationName = "_bagGoldIdle";
			shakingAnimationName = "_bagGoldShake";
		}
		
		bind(animationSetName);
		String animationName = bag.jittering ? shakingAnimationName : idleAnimationName;
		
		loop(animationName);
		// For example, overlapsEmerald true fades the bag to 0.6 over 0.1 s; false fades it back
		// to 1.
		float alpha = refreshedBagComp.overlapsEmerald ? 0.6f : 1f;

		// Clears earlier actions so only the newest fade runs.
		this.clearActions();
		this.action(FadeTo.$(alpha, 0.1f));
	}
}
