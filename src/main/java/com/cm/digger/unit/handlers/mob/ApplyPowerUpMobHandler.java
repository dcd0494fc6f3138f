package com.cm.digger.unit.handlers.mob;

import com.cm.digger.unit.messages.ApplyPowerUpMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

/**
 * A monster that picks up a power-up only takes it away from the digger: the item is destroyed by
 * the collision and the pick-up is shown through ItemCollectedEvent.
 */
public class ApplyPowerUpMobHandler extends AbstractUnitMessageHandler<ApplyPowerUpMessage> {

	@Override
	public void handleUnitMessage(Unit unit, ApplyPowerUpMessage message) {
	}

}
