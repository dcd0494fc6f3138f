/*
 * Shows a napalm unit as a single effect, _napalmExplosion from gameTimeAnimations, started once
 * on the adapter's layer. Events and per-frame updates do nothing, so the effect is never changed
 * after it starts.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.utils.Pool;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class NapalmUnitAnimationAdapter extends AbstractUnitAnimationAdapter{	
	public static Pool<NapalmUnitAnimationAdapter> pool = new Pool<NapalmUnitAnimationAdapter>() {
		@Override
		protected NapalmUnitAnimationAdapter newObject() {
			return new NapalmUnitAnimationAdapter();
		}

	};

	public static NapalmUnitAnimationAdapter obtainInstance() {
		return pool.obtain();
	}

	@Override
	public void returnToPool() {
		pool.free(this);
	}
	/**
	 * The last argument is false here, while the bullet hit effect passes true.
	 */
	@Override
	public void initUnitAnimation() {
		parentComponent.playEffect(unit, "gameTimeAnimations", "_napalmExplosion", animationLayer, false);
	}
	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
		
	}
	@Override
	public void act(float delta) {
		
	}

}
