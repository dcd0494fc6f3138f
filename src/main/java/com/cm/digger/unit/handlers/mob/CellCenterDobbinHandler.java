/*
 * Makes a mob that is not in hobbin form shoot on reaching a cell centre, while its Shooter is
 * charged and the world reports the digger on its sight line.
 */
package com.cm.digger.unit.handlers.mob;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.ShootMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class CellCenterDobbinHandler extends AbstractUnitMessageHandler<CellCenterMessage> {

	@Autowired
	public ApiHolder apiHolder;
	
	@Override
	public void handleUnitMessage(Unit unit, CellCenterMessage message) {
		// The component flags are tested before the world sight-line query, so the query runs only
		// when the mob could actually fire.
		if (!unit.get(Mob.class).hobbin && unit.get(Shooter.class).charged
				&& apiHolder.getWorldApi().isDiggerOnSightLine(unit)) {
			unit.sendMessage(ShootMessage.class);
		}
	}
	
}
