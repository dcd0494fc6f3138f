/*
 * Drives a robbin's acceleration cycle as a chain of scheduled steps. It goes from READY to
 * STARTUP on the accelerate message, then to RUNNING after startupTime. From RECOVERY it moves to
 * CHARGING, then back to READY after chargeTime. Each status change in this class goes through
 * updateStatus, which keeps breakEdges and the status notification in step with the status.
 */
package com.cm.digger.unit.handlers.mob;

import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.messages.RobbinAccelerateMessage;
import com.cm.digger.unit.messages.SetPathMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.util.lang.Callable;

public class RobbinAccelerateHandler extends AbstractUnitMessageHandler<RobbinAccelerateMessage> {

 public final static Callable.CP<Unit> startupEndCallable = new Callable.CP<Unit>() {

		@Override
		public void call(Unit unit) {
			startupEnd(unit);			
		}

		public void startupEnd(Unit unit) {
			Robbin robbin = unit.get(Robbin.class);
			assert robbin.status == Robbin.Status.STARTUP;
			
			Mob mob = unit.get(Mob.class);
			// The run speed is the mob's default speed times the acceleration, e.g. 2 × 3 = 6.
			unit.get(Move.class).speed = mob.defaultSpeed * robbin.acceleration;
			
			updateStatus(unit, robbin, Robbin.Status.RUNNING);
		}
		
	};
	
	public final static Callable.CP<Unit> recoveryEndCallable = new Callable.CP<Unit>() {

		@Override
		public void call(Unit unit) {
			recoveryEnd(unit);			
		}

		public void recoveryEnd(Unit unit) {
			Robbin robbin = unit.get(Robbin.class);
			assert robbin.status == Robbin.Status.RECOVERY;
			
			Mob mob = unit.get(Mob.class);
			// The end of recovery restores the default speed and re-enables path updates before
			// charging begins.
			unit.get(Move.class).speed = mob.defaultSpeed;
			
			updateStatus(unit, robbin, Robbin.Status.CHARGING);
			
			mob.pathUpdateDisabled = false;
			// After chargeTime, chargingEndCallable returns the robbin to READY.
			unit.scheduleAfter(chargingEndCallable, unit, robbin.chargeTime);
		}
		
	};
	
public final static Callable.CP<Unit> chargingEndCallable = new Callable.CP<Unit>() {

		@Override
		public void call(Unit unit) {
			chargingEnd(unit);			
		}

		public void chargingEnd(Unit unit) {
			Robbin robbin = unit.get(Robbin.class);
			assert robbin.status == Robbin.Status.CHARGING;
			
			updateStatus(unit, robbin, Robbin.Status.READY);
		}
		
	};	
	
	
	@Override
	public void handleUnitMessage(Unit unit, RobbinAccelerateMessage message) {
		Robbin robbin = unit.get(Robbin.class);
		assert robbin.status == Robbin.Status.READY;
		
		Mob mob = unit.get(Mob.class);
		// Path updates are disabled and a SetPathMessage with default contents is sent, so path
		// planning stays out of the run.
		mob.pathUpdateDisabled = true;
		unit.sendMessage(SetPathMessage.class);
		
		// Speed 0 holds the robbin in place for startupTime.
		unit.get(Move.class).speed = 0;
		if (mob.turnSpeedSet) {
			mob.turnSpeedSet = false;
		}
		updateStatus(unit, robbin, Robbin.Status.STARTUP);
		
		unit.scheduleAfter(startupEndCallable, unit, robbin.startupTime);
	}

	/**
	 * Asserts a real change of status. breakEdges is true only while RUNNING, so every other
	 * transition clears it.
	 */
	public static void updateStatus(Unit unit, Robbin robbin, Robbin.Status status) {
		assert robbin.status != status;
		robbin.status = status;
		unit.get(Move.class).breakEdges = status == Robbin.Status.RUNNING;
		unit.fireNotificationEvent(DN.ROBBIN_STATUS_CHANGED);
	}

	
}
