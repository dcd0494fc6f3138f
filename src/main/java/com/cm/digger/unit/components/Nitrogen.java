package com.cm.digger.unit.components;

public class Nitrogen extends WorldComponent {
	public float freezeRadius;

	@Override
	public void reset() {
		super.reset();
		freezeRadius = 0;
	}
}
