/*
 * Shows a nitrogen unit as two effects from the effect_freeze set, each on its own layer.
 * initUnitAnimation does nothing, so the effects appear only when a caller invokes
 * initAnimationAdapter with both layers. Events and per-frame updates are ignored.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.utils.Pool;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class NitrogenUnitAnimationAdapter extends AbstractUnitAnimationAdapter {
	public static Pool<NitrogenUnitAnimationAdapter> pool = new Pool<NitrogenUnitAnimationAdapter>() {

		@Override
		protected NitrogenUnitAnimationAdapter newObject() {
			return new NitrogenUnitAnimationAdapter();
		}

	};


	private static final String ANIMATION_SET_ID_NITROGEN = "effect_freeze";
	private static final String ANIMATION_SET_ID_NITROGEN_LOW_LAYER_ANIMATION_ID = "_freezeExpand";
	private static final String ANIMATION_SET_ID_NITROGEN_TOP_LAYER_ANIMATION_ID = "_freezeExplosion";

	public static NitrogenUnitAnimationAdapter obtainInstance() {
		return pool.obtain();
	}

	@Override
	public void returnToPool() {
		pool.free(this);
	}
	@Override
	public void unitEvent(Unit unit, UnitEvent event) {

	}
	@Override
	public void act(float delta) {
	}
	/**
	 * This is left empty on purpose; the effects depend on the two layers that only
	 * initAnimationAdapter receives.
	 */
	@Override
	public void initUnitAnimation(){} 
	
	/**
	 * The explosion goes on the top layer first and the expanding effect on the low layer second.
	 * The unit argument is passed to playEffect for both.
	 */
	public void initAnimationAdapter(Unit unit, WorldLayerComponent animationLayerLow, WorldLayerComponent animationLayerTop){
		parentComponent.playEffect(unit, ANIMATION_SET_ID_NITROGEN, ANIMATION_SET_ID_NITROGEN_TOP_LAYER_ANIMATION_ID, animationLayerTop, false);
		parentComponent.playEffect(unit, ANIMATION_SET_ID_NITROGEN, ANIMATION_SET_ID_NITROGEN_LOW_LAYER_ANIMATION_ID, animationLayerLow, false);
	}


}
