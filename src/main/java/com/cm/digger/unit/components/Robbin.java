package com.cm.digger.unit.components;

public class Robbin extends WorldComponent {
	public static enum Status {
		READY, STARTUP, RUNNING, RECOVERY, CHARGING
	}

	/** starts READY: only a ready robbin begins a run */
	public Status status = Status.READY;
	public float acceleration;
	public float chargeTime;
	public float recoveryTime;
	public float startupTime;

	@Override
	public void reset() {
		super.reset();
		status = Status.READY;
		acceleration = 0;
		chargeTime = 0;
		recoveryTime = 0;
		startupTime = 0;
	}
}
