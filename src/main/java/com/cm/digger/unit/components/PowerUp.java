package com.cm.digger.unit.components;

import com.cm.digger.model.info.PowerUpObjectInfo;

public class PowerUp extends WorldComponent {
	public PowerUpObjectInfo info;

	@Override
	public void reset() {
		super.reset();
		info = null;
	}
}
