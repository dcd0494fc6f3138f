package com.cm.digger.unit.handlers.mob;

import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.UpdatePathMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

/**
 * At every cell centre a mob gets its own speed back after a slow-down behind another mob, and
 * looks for a new path to the digger. The path update is sent, not posted, so the robbin, dobbin
 * and bobbin handlers after this one act on the same centre.
 */
public class CellCenterMobHandler extends AbstractUnitMessageHandler<CellCenterMessage> {

	@Override
	public void handleUnitMessage(Unit unit, CellCenterMessage message) {
		Mob mob = unit.get(Mob.class);
		// The turn speed lasts one cell.
		if (mob.turnSpeedSet) {
			unit.get(Move.class).speed = mob.defaultSpeed;
			mob.turnSpeedSet = false;
		}
		if (!mob.pathUpdateDisabled) {
			unit.sendMessage(UpdatePathMessage.class);
		}
	}

}
