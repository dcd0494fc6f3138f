/*
 * Component holding a bullet's shooter reference, its seeker turn count and its type. reset sets
 * shooterRef to -1 and the turn count to zero, and leaves bulletType untouched.
 */
package com.cm.digger.unit.components;

import com.cm.digger.model.powerup.BulletType;

import lorvario.common.gdx.unit.Unit;

public class Bullet extends WorldComponent {
	/** identity of unit-creator */
	public int shooterRef;
	/** seeker overturn requests count */
	public int seekerTurnCount;
	public BulletType bulletType;

	@Override
	public void assertState(Unit unit) {
		super.assertState(unit);

	}

	@Override
	public void reset() {
		super.reset();
		shooterRef = -1;
		seekerTurnCount = 0;
	}

}
