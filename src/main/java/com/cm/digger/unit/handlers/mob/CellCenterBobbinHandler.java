/*
 * Runs when a mob reaches a cell centre and drives a charge-then-teleport cycle for mobs not in
 * hobbin form. The first visit with no status starts charging and schedules chargeEndCallable,
 * which sets READY after chargeTime. Later visits to a furcation cell while READY post a teleport
 * to the furcation cell the world reports as closest to the digger.
 */
package com.cm.digger.unit.handlers.mob;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.Cell;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Teleportable;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.TeleportMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

public class CellCenterBobbinHandler extends AbstractUnitMessageHandler<CellCenterMessage> {

	@Autowired
	public ApiHolder apiHolder;
	
	@Override
	public void handleUnitMessage(Unit unit, CellCenterMessage message) {
		if (unit.get(Mob.class).hobbin) {
			return;
		}
		
		Teleportable teleportable = unit.get(Teleportable.class);
		// A null status marks a mob that has never charged. Only this case starts the timer, so
		// revisits during CHARGING schedule nothing more.
		if (teleportable.status == null) {
			teleportable.status = Teleportable.Status.CHARGING;
			unit.scheduleAfter(chargeEndCallable, teleportable.chargeTime);
		}
		
		// Check mutation state again
		if (teleportable.status == Teleportable.Status.READY 
				&& !unit.get(Mob.class).hobbin && message.cell.furcation) {
			// Teleporting leaves the status untouched here.
			Cell diggerClosest = apiHolder.getWorldApi().findDiggerClosestFurcationCell();
			// No teleport happens when no cell is found or the mob already stands on that cell.
			if (diggerClosest != null && diggerClosest != message.cell) {
				TeleportMessage tm = unit.createMessage(TeleportMessage.class);
				tm.cell = diggerClosest;
				unit.postMessage(tm);
			}
		}
	}
	
	/**
	 * One callable instance serves every unit, and the unit arrives as the call argument. The
	 * assertion expects the status to still be CHARGING when the timer ends.
	 */
	private final Callable.CP<Unit> chargeEndCallable = new Callable.CP<Unit>() {

		@Override
		public void call(Unit unit) {
			finishCharging(unit);			
		}

		public void finishCharging(Unit unit) {
			Teleportable teleportable = unit.get(Teleportable.class);
			assert teleportable.status == Teleportable.Status.CHARGING;
			
			teleportable.status = Teleportable.Status.READY;
		}
		
	};	
	
}
