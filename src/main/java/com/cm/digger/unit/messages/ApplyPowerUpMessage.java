package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Applies the collected power-up unit to the collector.
 */
public class ApplyPowerUpMessage extends AbstractUnitMessage {
	public Unit powerUpUnit;

	@Override
	public void reset() {
		super.reset();
		powerUpUnit = null;
	}
}
