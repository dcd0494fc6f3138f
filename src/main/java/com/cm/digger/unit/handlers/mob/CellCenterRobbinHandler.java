/*
 * At each cell centre, starts a robbin's acceleration run when its status is READY, it is not in
 * hobbin form and the digger is on its sight line.
 */
package com.cm.digger.unit.handlers.mob;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.RobbinAccelerateMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class CellCenterRobbinHandler extends AbstractUnitMessageHandler<CellCenterMessage> {

	@Autowired
	public ApiHolder apiHolder;
	
	@Override
	public void handleUnitMessage(Unit unit, CellCenterMessage message) {
		Robbin robbin = unit.get(Robbin.class);
		// Any other status means a run is under way or recharging, so nothing is sent.
		// RobbinAccelerateHandler asserts READY on arrival.
		if (robbin.status != Robbin.Status.READY) {
			return;
		}
		
		if (!unit.get(Mob.class).hobbin 
				&& apiHolder.getWorldApi().isDiggerOnSightLine(unit)) {
			unit.sendMessage(RobbinAccelerateMessage.class);
		}
	}
	
}
