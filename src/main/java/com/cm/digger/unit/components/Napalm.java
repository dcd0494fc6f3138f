package com.cm.digger.unit.components;

public class Napalm extends WorldComponent {
	public float lifeTime;

	@Override
	public void reset() {
		super.reset();
		lifeTime = 0;
	}
}
