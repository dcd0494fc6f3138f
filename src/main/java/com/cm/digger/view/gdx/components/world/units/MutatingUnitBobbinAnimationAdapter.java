/*
 * Animates a mutating mob, choosing an upright or a sideways walk by heading and stopping while
 * the unit teleports. The base class sees each event first. Without the Mob hobbin flag, direction
 * changes and Teleportable status changes go through selectMoveAnimation. With the flag, only
 * direction changes act, replaying the hobbin walk from hobbinAnimationSet.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.utils.Pool;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.components.Teleportable;
import com.cm.digger.unit.events.DN;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class MutatingUnitBobbinAnimationAdapter extends AbstractMutatingUnitAnimationAdapter {

	private static final String BOBBIN_MOVE_UP = "_bobbinMoveUp";
	private static final String BOBBIN_MOVE_LEFT = "_bobbinMoveLeft";

	public static Pool<MutatingUnitBobbinAnimationAdapter> pool = new Pool<MutatingUnitBobbinAnimationAdapter>() {
		@Override
		protected MutatingUnitBobbinAnimationAdapter newObject() {
			return new MutatingUnitBobbinAnimationAdapter();
		}
	};

	public static MutatingUnitBobbinAnimationAdapter obtainInstance() {
		return pool.obtain();
	}
	
	@Override
	public void returnToPool() {
		pool.free(this);
	}

	@Override
	public void initUnitAnimation() {
		// The flag is false here, and every later playOriented call in this class passes it
		// unchanged, including the one in selectMoveAnimation.
		isSimetricMovementAnimation = false;
		currentAnimationName = BOBBIN_MOVE_LEFT;
		playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);
		
	}

	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
		super.unitEvent(unit, event);
		Mob mobComp = unit.getComponent(Mob.class);
		if(!mobComp.hobbin){
		if (event.isNotificationEvent(DN.MOVE_DIR_CHANGED)) {
			selectMoveAnimation(unit);
		}
		if(event.isNotificationEvent(DN.TELEPORTABLE_STATUS_CHANGED)){
			Teleportable teleportable = unit.get(Teleportable.class);
			// TELEPORTING stops the animation. CHARGING picks the walk again by heading, and any
			// other status leaves the current animation playing.
			if (teleportable.status == Teleportable.Status.TELEPORTING) {
				stop();
			}else if (teleportable.status == Teleportable.Status.CHARGING) {
				selectMoveAnimation(unit);
			}
		}
		}else{
			if (event.isNotificationEvent(DN.MOVE_DIR_CHANGED)){
				playOriented("_hobbinbobbinMoveLeft", hobbinAnimationSet, true, true, hobbinAnimationSpeedMultiplier);
			}
		}
	}
	
	/**
	 * An N or S heading picks BOBBIN_MOVE_UP, and any other heading picks BOBBIN_MOVE_LEFT. For
	 * example, a turn from E to N switches to the up animation and plays it oriented.
	 */
	private void selectMoveAnimation(Unit unit){
		// select animation by orientation
		Orientation orientComp = unit.getComponent(Orientation.class);
		if (orientComp.dir == Dir.S || orientComp.dir == Dir.N) {
			currentAnimationName = BOBBIN_MOVE_UP;
		} else {
			currentAnimationName = BOBBIN_MOVE_LEFT;
		}
		playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, animationSpeedMultiplier);
	}
	/**
	 * This is the same hobbin walk name that unitEvent plays directly when the hobbin flag is set.
	 */
	@Override
	public String getMoveLeftAnimationName() {
		return "_hobbinbobbinMoveLeft";
	}
	@Override
	public String getMutationAnimationName() {
		return "_mutationbobbin";
	}
}
