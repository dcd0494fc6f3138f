package com.cm.digger.unit.components;

import com.cm.digger.model.world.Dir;

public class Orientation extends WorldComponent {
	/** where the unit faces; kept when it stops, never null (a new unit faces E) */
	public Dir dir = Dir.E;

	@Override
	public void reset() {
		super.reset();
		dir = Dir.E;
	}
}
