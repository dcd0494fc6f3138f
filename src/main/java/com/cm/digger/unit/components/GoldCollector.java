package com.cm.digger.unit.components;

public class GoldCollector extends WorldComponent {
	public int count;

	@Override
	public void reset() {
		super.reset();
		count = 0;
	}
}
