/*
 * Pooled collectible adapter. applyAnimationType sets its clip names and sparkle timing, and it
 * drops the collecting clip when a digger collects the item.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.utils.Pool;
import com.cm.digger.unit.events.ItemCollectedEvent;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class CollectibleUnitAnimationAdapter extends AbstractCollectibleUnitAnimationAdapter {

	public static Pool<CollectibleUnitAnimationAdapter> pool = new Pool<CollectibleUnitAnimationAdapter>() {
		@Override
		protected CollectibleUnitAnimationAdapter newObject() {
			return createAdapter();
		}
		
		protected CollectibleUnitAnimationAdapter createAdapter() {
			return new CollectibleUnitAnimationAdapter();
		}
	};
	
	public static CollectibleUnitAnimationAdapter obtainInstance() {
		return pool.obtain();
	}

	@Override
	public void returnToPool() {
		pool.free(this);
	}
	
	/**
	 * Copies all six arguments into inherited fields as given, with no checks on the names or on
	 * the sparkle time range.
	 */
	public void applyAnimationType(String unitAppearingAnimationName, String unitCollectingAnimationName,
			String unitIdleAnimationName, boolean isSparklingUnit, float minSparklingTime, float maxSparklingTime) {
		this.unitAppearingAnimationName = unitAppearingAnimationName;
		this.unitCollectingAnimationName = unitCollectingAnimationName;
		this.unitIdleAnimationName = unitIdleAnimationName;
		this.isSparklingUnit = isSparklingUnit;
		this.minSparklingTime = minSparklingTime;
		this.maxSparklingTime = maxSparklingTime;
	}
	
	@Override
	public void unitEvent(Unit refreshedUnit, UnitEvent event) {
		
		// Handles only ItemCollectedEvent; every other event is ignored here.
		if (event.is(ItemCollectedEvent.class)) {
			ItemCollectedEvent ice = event.cast(ItemCollectedEvent.class);
			// A digger collector sets the collecting clip name to null; any other collector leaves
			// it unchanged.
			unitCollectingAnimationName = DiggerUnitHelper.isDigger(ice.collectorUnit) ? null : unitCollectingAnimationName;
		}
	}

	
}
