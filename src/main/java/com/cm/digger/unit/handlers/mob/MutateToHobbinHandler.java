/*
 * Switches a mob into and out of hobbin form in two phases. The message first announces the change
 * through MobIncomingMutationEvent and schedules the real switch after the model's mobCreateDelay.
 * The delayed mutate then sets hobbin and digging together. Entering hobbin form schedules its own
 * reverse message, and leaving it stops digging and asks for a new path. A switch that comes due
 * while a bobbin teleports or a robbin is in a run is dropped, not retried.
 */
package com.cm.digger.unit.handlers.mob;

import com.cm.digger.model.info.RootInfo;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.components.Teleportable;
import com.cm.digger.unit.controllers.AbstractMoveController;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.MobIncomingMutationEvent;
import com.cm.digger.unit.messages.MutateToHobbinMessage;
import com.cm.digger.unit.messages.UpdatePathMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

public class MutateToHobbinHandler extends AbstractUnitMessageHandler<MutateToHobbinMessage> {

	@Autowired
	public InfoApi infoApi;
	
	/**
	 * The scheduled callable receives only the unit, so each of the two instances fixes the
	 * direction of the switch.
	 */
	final Callable.CP<Unit> mutateForthCallable = new Callable.CP<Unit>() {

		@Override
		public void call(Unit unit) {
			mutateForth(unit);
		}

		public void mutateForth(Unit unit) {
			mutate(unit, true);
		}
		
	};

	final Callable.CP<Unit> mutateBackCallable = new Callable.CP<Unit>() {

		@Override
		public void call(Unit unit) {
			mutateBack(unit);
		}

		public void mutateBack(Unit unit) {
			mutate(unit, false);
		}
		
	};
	
	@Override
	public void handleUnitMessage(Unit unit, MutateToHobbinMessage message) {
		RootInfo rootInfo = infoApi.getInfo(RootInfo.class);
		float createDelay = rootInfo.modelSettings.mobCreateDelay;
		unit.scheduleAfter(message.isReverseMutation ? mutateBackCallable : mutateForthCallable, 
				createDelay);

		MobIncomingMutationEvent event = unit.createEvent(MobIncomingMutationEvent.class);
		Mob mob = unit.get(Mob.class);
		// The anger counter is reset both when the switch is announced and again when it takes
		// effect.
		mob.angerCounter = 0;
		event.mob = mob;
		event.isReverseMutation = message.isReverseMutation;
		event.delay = createDelay;
		unit.fireEvent(event);
	}
	
	private void mutate(Unit unit, boolean hobbin) {
		Mob mob = unit.get(Mob.class);
		
		// Skip mutation while a bobbin is teleporting
		if (DiggerUnitHelper.isBobbin(unit) && unit.get(Teleportable.class).status
				== Teleportable.Status.TELEPORTING) {
			return;
		}
		
		// STARTUP, RUNNING and RECOVERY form a robbin's acceleration run, so the switch is skipped
		// then. CHARGING and READY allow it.
		if (DiggerUnitHelper.isRobbin(unit)) {
			Robbin robbin = unit.get(Robbin.class);
			if (robbin.status == Robbin.Status.RECOVERY
					|| robbin.status == Robbin.Status.RUNNING
					|| robbin.status == Robbin.Status.STARTUP) {
				return;
			}
		}
		
		mob.angerCounter = 0;
		mob.hobbin = hobbin;
		
		Move move = unit.get(Move.class);
		// Only hobbins dig, so the dig flag follows the form.
		move.dig = hobbin;
		if (!hobbin) {
			// A mob still digging when it turns back is taken out of digging through the move
			// controller before it replans.
			if (move.digging) {
				AbstractMoveController.updateDigging(unit, move, false);
			}
			
			unit.sendMessage(UpdatePathMessage.class);
		} else {
			MutateToHobbinMessage m = unit.createMessage(MutateToHobbinMessage.class);
			m.isReverseMutation = true;
			// The return is itself a MutateToHobbinMessage, so it passes through the announcement
			// and create delay again. The hobbin form therefore lasts hobbinModeDuration plus
			// mobCreateDelay, e.g. 10 + 2 = 12.
			unit.scheduleMessage(m, unit.get(Mob.class).hobbinModeDuration);
		}
		
		// Listeners are notified only after every field has been updated.
		unit.fireNotificationEvent(DN.MOB_HOBBIN_CHANGED);
	}
}
