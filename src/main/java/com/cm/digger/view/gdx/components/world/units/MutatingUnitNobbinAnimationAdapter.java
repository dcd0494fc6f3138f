/*
 * Animates a mutating mob whose walk has separate upright and sideways animations chosen by
 * heading. The base class sees each event first, and only direction changes act here. A unit
 * without the Mob hobbin flag gets its animation picked by heading. A hobbin unit gets the hobbin
 * walk from hobbinAnimationSet.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.utils.Pool;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.events.DN;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class MutatingUnitNobbinAnimationAdapter extends AbstractMutatingUnitAnimationAdapter {
	private static final String NOBBIN_MOVE_UP = "_nobbinMoveUp";
	private static final String NOBBIN_MOVE_LEFT = "_nobbinMoveLeft";

	public static Pool<MutatingUnitNobbinAnimationAdapter> pool = new Pool<MutatingUnitNobbinAnimationAdapter>() {

		@Override
		protected MutatingUnitNobbinAnimationAdapter newObject() {
			return new MutatingUnitNobbinAnimationAdapter();
		}

	};

	public static MutatingUnitNobbinAnimationAdapter obtainInstance() {
		return pool.obtain();
	}
	@Override
	public void returnToPool() {
		pool.free(this);
		
	}
	@Override
	public void initUnitAnimation() {
		// The flag is false, so left and right are not drawn as mirrored copies, and every
		// playOriented call in the normal branch passes it.
		isSimetricMovementAnimation = false;
		currentAnimationName = NOBBIN_MOVE_LEFT;
		playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);
		
	}

	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
		super.unitEvent(unit, event);
		if(event.isNotificationEvent(DN.MOVE_DIR_CHANGED)){
			Mob mobComp = unit.getComponent(Mob.class);
			// N or S stores NOBBIN_MOVE_UP, and any other heading stores NOBBIN_MOVE_LEFT. For
			// example, turning from N to W switches back to the sideways walk.
			if(!mobComp.hobbin){
				// select animation by orientation
				Orientation orientComp = unit.getComponent(Orientation.class);
				if (orientComp.dir == Dir.S || orientComp.dir == Dir.N) {
					currentAnimationName = NOBBIN_MOVE_UP;
				} else {
					currentAnimationName = NOBBIN_MOVE_LEFT;
				}
				playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);

			}else{
				// The hobbin branch always passes true for mirroring and uses the hobbin speed
				// multiplier.
				playOriented("_hobbinnobbinMoveLeft", hobbinAnimationSet, true, true, hobbinAnimationSpeedMultiplier);
			}

		}	
	}
	/**
	 * The base-class hooks get the hobbin walk and mutation names through these overrides.
	 */
	@Override
	public String getMoveLeftAnimationName() {
		return "_hobbinnobbinMoveLeft";
	}
	@Override
	public String getMutationAnimationName() {
		return "_mutationnobbin";
	}
}
