/*
 * Extends the digging unit animation adapter with two more animation players on the same layer: a
 * hobbin set for the mutated form and an irritation set for a short flare. initAnimationAdapter
 * creates both players and reads the hobbin speed multiplier from the root info. unitEvent moves
 * playback between the main player and the hobbin set as mob notifications arrive. act keeps both
 * extra players on the unit's bounds each frame, and destroyWorldResources disposes them.
 * Subclasses supply the move-left and mutation clip names.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.info.ObjectInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.MobIncomingMutationEvent;
import com.cm.digger.unit.util.DiggerUnitHelper;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import lorvario.animation.v2.Player;
import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.ClipTextureFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public abstract class AbstractMutatingUnitAnimationAdapter extends AbstractDiggingUnitAnimationAdapter {
	
	static final boolean IS_HOBBIN_SIMMETRIC = true;
	
	static final String HOBBIN_NOBBIN_MOVE_LEFT = "_hobbinnobbinMoveLeft";
	static final String HOBBIN_BOBBIN_MOVE_LEFT = "_hobbinbobbinMoveLeft";
	static final String HOBBIN_ROBBIN_MOVE_LEFT = "_hobbinrobbinMoveLeft";
	static final String HOBBIN_DOBBIN_MOVE_LEFT = "_hobbindobbinMoveLeft";
	
	static final String MUTATION_NOBBIN = "_mutationnobbin";
	static final String MUTATION_BOBBIN = "_mutationbobbin";
	static final String MUTATION_ROBBIN = "_mutationrobbin";
	static final String MUTATION_DOBBIN = "_mutationdobbin";
	
	PlayerGdxAdapter hobbinAnimationSet;
	float hobbinAnimationSpeedMultiplier;
	
	PlayerGdxAdapter irritationAnimationSet;
	/**
	 * Keeps a new flare from starting while one is playing; the listener on the irritation set
	 * clears it.
	 */
	boolean isIrritatationInProgress = false;
	
	@Override
	public void initAnimationAdapter(Unit unit, InfoApi infoApi, ApiHolder api,
		ClipFactory clipFactory, ClipTextureFactory clipTextureFactory,
		AbstractWorldComponent parentComponent, WorldLayerComponent animationLayer) {
		
		// The super call must come first, because it assigns this.animationLayer, which both
		// addAnimationSet calls below use.
		super.initAnimationAdapter(unit, infoApi, api, clipFactory, clipTextureFactory, parentComponent, animationLayer);
		
		hobbinAnimationSet = parentComponent.addAnimationSet("gameTimeAnimations", this.animationLayer);
		
		irritationAnimationSet = parentComponent.addAnimationSet("gameTimeAnimations", this.animationLayer);
		// Clears the in-progress flag once the irritation player reports that it has finished, so
		// the next anger change can flare again.
		irritationAnimationSet.listeners().add(new Player.Listener() {
			@Override
			public void playerStateChanged(Player player) {
				if(isIrritatationInProgress && player.isFinished()) {
					isIrritatationInProgress = false;
				}
			}
		});
		
		RootInfo rootInfo = infoApi.getInfo(RootInfo.class);
		ObjectInfo hobbinInfo = infoApi.findEntity(rootInfo.objects, DiggerUnitHelper.UNIT_ID_HOBBIN);
		// Falls back to 1 when the hobbin entity is missing or its multiplier is zero or negative:
		// 0 gives 1, 1.5 stays 1.5.
		hobbinAnimationSpeedMultiplier = hobbinInfo != null 
			&& hobbinInfo.animationMultiplier > 0 
			? hobbinInfo.animationMultiplier : 1;
	}
	
	@Override
	public void unitEvent(Unit refreshedUnit, UnitEvent event) {
		super.unitEvent(refreshedUnit, event);
		
		if (event.isNotificationEvent(DN.MOB_ANGER_COUNTER_CHANGED)) {
			// A flare starts only for a mob that is not in hobbin form and whose anger counter is
			// above 0. Anger changes that arrive during a flare are dropped, not queued.
			if(!isIrritatationInProgress) {
				Mob mob = refreshedUnit.getComponent(Mob.class);
				if(!mob.hobbin && mob.angerCounter > 0) {
					isIrritatationInProgress = true;
					irritationAnimationSet.play("_mutationFlare");
				}
			}
		} else if (event.is(MobIncomingMutationEvent.class)) {
			MobIncomingMutationEvent mie = event.cast(MobIncomingMutationEvent.class);
			// A forward mutation stops the main player. A reverse mutation leaves it running under
			// the mutation clip.
			if(!mie.isReverseMutation) {
				stop();
			};
			// Resets rotation and flip so the mutation clip plays unmirrored, whatever orientation
			// an earlier playOriented left on this set.
			hobbinAnimationSet.rotation = 0;
			hobbinAnimationSet.scaleX = 1;
			hobbinAnimationSet.play(getMutationAnimationName());
		} else if (event.isNotificationEvent(DN.MOB_HOBBIN_CHANGED)) {
			Mob mob = refreshedUnit.getComponent(Mob.class);
			// Entering hobbin form swaps the main player for the hobbin set's move-left clip at
			// the hobbin multiplier. Leaving it stops the hobbin set and resumes
			// currentAnimationName on the main player.
			if(mob.hobbin) {
				stop();
				playOriented(getMoveLeftAnimationName(), hobbinAnimationSet, 
					true, true, hobbinAnimationSpeedMultiplier);
			} else {
				hobbinAnimationSet.stop();
				playOriented(currentAnimationName, this, 
					isSimetricMovementAnimation, true, animationSpeedMultiplier);
			}
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (unit != null) {
			Bounds bounds = unit.getComponent(Bounds.class);
			if (bounds != null) {
				parentComponent.alignActorToUnitBounds(bounds, hobbinAnimationSet);
				parentComponent.alignActorToUnitBounds(bounds, irritationAnimationSet);
			}
		}
	}
	
	public abstract String getMoveLeftAnimationName();
	public abstract String getMutationAnimationName();
	
	@Override
	public void destroyWorldResources() {
		super.destroyWorldResources();
		// The null checks and the cleared fields make a second destroy call do nothing.
		if(hobbinAnimationSet != null) {
			hobbinAnimationSet.dispose();
			hobbinAnimationSet = null;
		}
		if(irritationAnimationSet != null) {
			irritationAnimationSet.dispose();
			irritationAnimationSet = null;
		}
	}
}
