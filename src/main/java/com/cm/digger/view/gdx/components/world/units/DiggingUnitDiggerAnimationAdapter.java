/*
 * Animation adapter for the player's digger. It picks one of eight main clips from the angry,
 * charged and digging flags and runs a separate boost overlay. It also fades or blinks the main,
 * boost and freezing players as the immaterial state changes. Appearance takes two steps: init
 * schedules a show effect, and after mobCreateDelay the current clip starts. Instances are not
 * pooled: obtainInstance always creates a new adapter and returnToPool does nothing.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.events.MoveSpeedModifierExpirationEvent;
import com.cm.digger.unit.events.MoveSpeedModifierUpdateEvent;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.ClipTextureFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class DiggingUnitDiggerAnimationAdapter extends AbstractDiggingUnitAnimationAdapter {
	
	private static final String DIGGER_DEATH = "_diggerDeath";
	private static final String DIGGER_SHOW = "_diggerShow";
	
	private static final String DIGGER_DIGGING_CRG = "_diggerDiggingCharged";
	private static final String DIGGER_IDLE_CRG = "_diggerIdleCharged";
	
	private static final String DIGGER_DIGGING_EMP = "_diggerDiggingEmpty";
	private static final String DIGGER_IDLE_EMP = "_diggerIdleEmpty";

	private static final String DIGGER_DIGGING_ANGRY = "_superDiggerDigging";
	private static final String DIGGER_IDLE_ANGRY = "_superDiggerIdle";
	
	private static final String DIGGER_DIGGING_ANGRY_EMP = "_superDiggerDiggingEmpty";
	private static final String DIGGER_IDLE_ANGRY_EMP = "_superDiggerIdleEmpty";

	private PlayerGdxAdapter boostAnimationSet;
	
	public static DiggingUnitDiggerAnimationAdapter obtainInstance() {
		return new DiggingUnitDiggerAnimationAdapter();
	}
	
	@Override
	public void returnToPool() {
	}
	
	public RootInfo rootInfo; 
	
	@Override
	public void initAnimationAdapter(Unit unit, InfoApi info,
		ApiHolder api, ClipFactory clipFactory, ClipTextureFactory clipTextureFactory,
		AbstractWorldComponent parentComponent,
		WorldLayerComponent animationLayer) {

		// Assigned before the super call, so rootInfo is set by the time the show runnable that
		// initUnitAnimation schedules reads mobCreateDelay.
		rootInfo = info.getInfo(RootInfo.class);

		super.initAnimationAdapter(unit, info, api, clipFactory,
			clipTextureFactory, parentComponent, animationLayer);

		// Created after the super call, so initUnitAnimation must not touch boostAnimationSet.
		boostAnimationSet = parentComponent.addAnimationSet(
			"gameTimeAnimations", animationLayer);
	}

	/**
	 * Plays the show effect, then waits mobCreateDelay before starting the main clip. The delayed
	 * step reads currentAnimationName when it runs, so state events during the delay still choose
	 * the clip.
	 */
	private Runnable showUnitAnimationSetRunnable = new Runnable() {

		@Override
		public void run() {
			parentComponent.playEffect(unit, "gameTimeAnimations",
				DIGGER_SHOW, animationLayer, true);

			unit.getManager().scheduleAfter(new Runnable() {
				@Override
				public void run() {
					playOriented(
						currentAnimationName,
						DiggingUnitDiggerAnimationAdapter.this,
						isSimetricMovementAnimation,
						true,
						animationSpeedMultiplier);
				}
			}, rootInfo.modelSettings.mobCreateDelay);
		}

	};

	@Override
	public void initUnitAnimation() {

		isSimetricMovementAnimation = true;
		// The default charged idle clip, used until the first state event picks another.
		currentAnimationName = DIGGER_IDLE_CRG;

		unit.getManager().scheduleAfter(showUnitAnimationSetRunnable, 0);
	}

	@Override
	public void unitEvent(Unit refreshedUnit, UnitEvent event) {
		// Any of these state changes picks the main clip again and refreshes the boost overlay.
		if (event.isNotificationEvent(DN.MOVE_DIR_CHANGED)
			|| event.isNotificationEvent(DN.MOVE_DIGGING_CHANGED)
			|| event.isNotificationEvent(DN.SHOOTER_CHARGED_CHANGED)
			|| event.isNotificationEvent(DN.DIGGER_ANGRY_CHANGED)
			|| event.isNotificationEvent(DN.MOVE_SPEED_MULTIPLIER_CHANGED)
			|| event.isNotificationEvent(DN.DIGGER_IMMATERIAL_EXPIRES)
			|| event.is(MoveSpeedModifierUpdateEvent.class)
			|| event.is(MoveSpeedModifierExpirationEvent.class)) {

			Move move = refreshedUnit.getComponent(Move.class);
			Shooter shooter = refreshedUnit.getComponent(Shooter.class);
			boolean diggerCharged = shooter.charged;

			Digger digger = refreshedUnit.getComponent(Digger.class);
			// Worked case: angry true, charged false and digging true give
			// _superDiggerDiggingEmpty; all flags false give _diggerIdleEmpty.
			if (digger.angry) {
				if (diggerCharged) {
					currentAnimationName = move.digging ? DIGGER_DIGGING_ANGRY
						: DIGGER_IDLE_ANGRY;
				} else {
					currentAnimationName = move.digging ? DIGGER_DIGGING_ANGRY_EMP
						: DIGGER_IDLE_ANGRY_EMP;
				}
			} else {
				if (diggerCharged) {
					currentAnimationName = move.digging ? DIGGER_DIGGING_CRG
						: DIGGER_IDLE_CRG;
				} else {
					currentAnimationName = move.digging ? DIGGER_DIGGING_EMP
						: DIGGER_IDLE_EMP;
				}
			}

			playOriented(currentAnimationName, this,
				isSimetricMovementAnimation, true, animationSpeedMultiplier);

			// An expiring boost shows the weak clip and an active boost the strong one; with no
			// boost the overlay stops.
			if (move.isSpeedModifierApplied(Move.SpeedModifierType.BOOST)) {
				String boost = move.isSpeedModifierExpiring(Move.SpeedModifierType.BOOST) ? "_boostWeak"
					: "_boostStrong";
				playOriented(boost, boostAnimationSet, true, true, 1f);
			} else {
				boostAnimationSet.stop();
			}
			// Expiring immateriality makes all three players blink forever: 0.25 s fade out, then
			// 0.25 s fade in, a 0.5 s cycle. Earlier actions are cleared first so the blink
			// replaces any fade.
			if (event.isNotificationEvent(DN.DIGGER_IMMATERIAL_EXPIRES)) {
				clearActions();
				boostAnimationSet.clearActions();
				freezingAnimationSet.clearActions();

				action(Forever.$(Sequence.$(FadeOut.$(0.25f), FadeIn.$(0.25f))));
				boostAnimationSet.action(Forever.$(Sequence.$(
					FadeOut.$(0.25f), FadeIn.$(0.25f))));
				freezingAnimationSet.action(Forever.$(Sequence.$(
					FadeOut.$(0.25f), FadeIn.$(0.25f))));
			}

		}

		if (event.isNotificationEvent(DN.DIGGER_IMMATERIAL_CHANGED)) {
			Move move = refreshedUnit.getComponent(Move.class);
			// Immaterial gives 0.5 alpha, otherwise 1. Clearing actions first also ends an ongoing
			// blink.
			float alpha = move.immaterial ? 0.5f : 1;

			clearActions();
			boostAnimationSet.clearActions();
			freezingAnimationSet.clearActions();

			action(FadeTo.$(alpha, 0.1f));
			boostAnimationSet.action(FadeTo.$(alpha, 0.1f));
			freezingAnimationSet.action(FadeTo.$(alpha, 0.1f));
		}

		if (event.is(DestroyEvent.class)) {

			// On destruction, frost, boost and main playback and pending actions are all stopped
			// before the death effect plays.
			deFrost();

			boostAnimationSet.stop();
			clearActions();
			stop();

			DestroyEvent de = event.cast(DestroyEvent.class);
			// A destroyer with id "napalm" gets the burn effect; any other cause gets the digger
			// death clip.
			if ("napalm".equals(de.otherUnitId)) {
				parentComponent.playEffect(refreshedUnit, "gameTimeAnimations",
					"_monsterBurn", animationLayer, false);
			} else {
				parentComponent.playEffect(refreshedUnit, "gameTimeAnimations",
					DIGGER_DEATH, animationLayer, false);
			}
		}

		// The parent handler runs after the digger-specific handling above.
		super.unitEvent(refreshedUnit, event);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (unit != null) {
			Bounds bounds = unit.getComponent(Bounds.class);
			if (bounds != null) {
				parentComponent.alignActorToUnitBounds(bounds, boostAnimationSet);
			}
		}
	}

	@Override
	public void destroyWorldResources() {
		// The boost set is disposed before the super call removes this actor.
		if (boostAnimationSet != null) {
			boostAnimationSet.dispose();
			boostAnimationSet = null;
		}
		super.destroyWorldResources();
	}
}
