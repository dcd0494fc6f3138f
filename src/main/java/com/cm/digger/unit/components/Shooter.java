package com.cm.digger.unit.components;

import com.cm.digger.model.info.BulletInfo;
import com.cm.digger.model.powerup.BulletType;

public class Shooter extends WorldComponent {
	/** starts charged; a shot discharges it until the reload */
	public boolean charged = true;
	public float ammoReloadingTime;
	public BulletType bulletType;
	/** bought bullet; overrides bulletType */
	public BulletInfo bulletInfo;

	@Override
	public void reset() {
		super.reset();
		charged = true;
		ammoReloadingTime = 0;
		bulletType = null;
		bulletInfo = null;
	}
}
