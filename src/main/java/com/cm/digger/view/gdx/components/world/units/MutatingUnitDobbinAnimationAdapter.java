/*
 * Animates a mutating mob that has a single mirrored walk animation. After the base class sees
 * each event, a direction change replays that walk. When the Mob hobbin flag is set, it plays the
 * hobbin walk from hobbinAnimationSet at hobbinAnimationSpeedMultiplier instead.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.utils.Pool;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.events.DN;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class MutatingUnitDobbinAnimationAdapter extends AbstractMutatingUnitAnimationAdapter {
	private static final String DOBBIN_MOVE_LEFT = "_dobbinMoveLeft";

	public static Pool<MutatingUnitDobbinAnimationAdapter> pool = new Pool<MutatingUnitDobbinAnimationAdapter>() {

		@Override
		protected MutatingUnitDobbinAnimationAdapter newObject() {
			return new MutatingUnitDobbinAnimationAdapter();
		}

	};

	public static MutatingUnitDobbinAnimationAdapter obtainInstance() {
		return pool.obtain();
	}
	@Override
	public void returnToPool() {
		pool.free(this);
		
	}
	@Override
	public void initUnitAnimation() {
		isSimetricMovementAnimation = true;
		// mirrored left & right movement
		currentAnimationName = DOBBIN_MOVE_LEFT;
		playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);
		
	}

	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
		super.unitEvent(unit, event);
		// Only direction changes are handled here. This class sets currentAnimationName only in
		// initUnitAnimation, so the normal branch replays DOBBIN_MOVE_LEFT.
		if(event.isNotificationEvent(DN.MOVE_DIR_CHANGED)){
			Mob mobComp = unit.getComponent(Mob.class);
			if(!mobComp.hobbin){
				playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);
			}else{
				playOriented("_hobbindobbinMoveLeft", hobbinAnimationSet, true, true, hobbinAnimationSpeedMultiplier);
			}

		}	
	}
	/**
	 * The base-class hooks get the hobbin walk and mutation names through these overrides.
	 */
	@Override
	public String getMoveLeftAnimationName() {
		return "_hobbindobbinMoveLeft";
	}
	@Override
	public String getMutationAnimationName() {
		return "_mutationdobbin";
	}

}
