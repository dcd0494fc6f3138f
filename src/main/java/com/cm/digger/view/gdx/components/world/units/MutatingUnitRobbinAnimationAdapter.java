/*
 * Animates a mutating mob whose animation follows its Robbin status: a prepare pose, a walk or a
 * run. The base class sees each event first. Without the Mob hobbin flag, status changes pick a
 * new name and direction changes replay the stored one. With the flag, direction changes play the
 * hobbin walk from hobbinAnimationSet.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.utils.Pool;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.events.DN;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class MutatingUnitRobbinAnimationAdapter extends AbstractMutatingUnitAnimationAdapter {

	private static final String ROBBIN_MOVE_LEFT = "_robbinMoveLeft";
	private static final String ROBBIN_RUN_LEFT = "_robbinRunLeft";
	private static final String ROBBIN_PREPARE = "_robbinPrepare";

	public static Pool<MutatingUnitRobbinAnimationAdapter> pool = new Pool<MutatingUnitRobbinAnimationAdapter>() {

		@Override
		protected MutatingUnitRobbinAnimationAdapter newObject() {
			return new MutatingUnitRobbinAnimationAdapter();
		}

	};

	public static MutatingUnitRobbinAnimationAdapter obtainInstance() {
		return pool.obtain();
	}
	@Override
	public void returnToPool() {
		pool.free(this);
		
	}
	@Override
	public void initUnitAnimation() {
		// Every robbin animation is played mirrored, with one left-facing clip serving both sides.
		isSimetricMovementAnimation = true;
		// mirrored left & right movement
		currentAnimationName = ROBBIN_MOVE_LEFT;
		playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);
		
	}

	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
		super.unitEvent(unit, event);
		Mob mobComp = unit.getComponent(Mob.class);
		if(!mobComp.hobbin){
		if (event.isNotificationEvent(DN.ROBBIN_STATUS_CHANGED)) {
			Robbin robbinComp = unit.getComponent(Robbin.class);
			// The second assignment overrides the first only for STARTUP. RUNNING gives
			// ROBBIN_RUN_LEFT, STARTUP gives ROBBIN_PREPARE, and any other status gives
			// ROBBIN_MOVE_LEFT.
			currentAnimationName = robbinComp.status == Robbin.Status.RUNNING ? ROBBIN_RUN_LEFT : ROBBIN_MOVE_LEFT;
			currentAnimationName = robbinComp.status == Robbin.Status.STARTUP ? ROBBIN_PREPARE : currentAnimationName;
			playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);
		}
		// The stored name is replayed, so a turn keeps the current run, walk or prepare animation
		// and only re-orients it.
		if (event.isNotificationEvent(DN.MOVE_DIR_CHANGED)) {
			playOriented(currentAnimationName, this, isSimetricMovementAnimation,true, animationSpeedMultiplier);
		}
	
		}else{
			if (event.isNotificationEvent(DN.MOVE_DIR_CHANGED)){
				playOriented("_hobbinrobbinMoveLeft", hobbinAnimationSet, true, true, hobbinAnimationSpeedMultiplier);
			}
		}
	}
	/**
	 * The base-class hooks get the hobbin walk and mutation names through these overrides.
	 */
	@Override
	public String getMoveLeftAnimationName() {
		return "_hobbinrobbinMoveLeft";
	}
	@Override
	public String getMutationAnimationName() {
		return "_mutationrobbin";
	}

}
