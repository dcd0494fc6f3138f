package com.cm.digger.unit.events.global;

import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.MobType;

import lorvario.common.gdx.unit.impl.AbstractUnitManagerEvent;

/**
 * A mob of mobType will appear at cell after delay.
 */
public class IncomingMobEvent extends AbstractUnitManagerEvent {
	public MobType mobType;
	public Cell cell;
	public float delay;

	@Override
	public void reset() {
		super.reset();
		mobType = null;
		cell = null;
		delay = 0;
	}
}
