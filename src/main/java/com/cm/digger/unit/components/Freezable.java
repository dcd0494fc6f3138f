package com.cm.digger.unit.components;

public class Freezable extends WorldComponent {
	/** speed multiplier while frozen */
	public float speedMultiplier;
	/** how long a freeze lasts */
	public float time;

	@Override
	public void reset() {
		super.reset();
		speedMultiplier = 0;
		time = 0;
	}
}
