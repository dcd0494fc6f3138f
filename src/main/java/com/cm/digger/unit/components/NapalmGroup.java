package com.cm.digger.unit.components;

public class NapalmGroup extends WorldComponent {
	/** in cells */
	public int radius;
	/** delay of each further ring of napalm */
	public float spreadDelay;

	@Override
	public void reset() {
		super.reset();
		radius = 0;
		spreadDelay = 0;
	}
}
