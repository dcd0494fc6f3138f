/*
 * Component tracking a unit's teleport status (null, ready, teleporting or charging), its charge
 * and teleport times, its source and target cells, and a rectangle.
 */
package com.cm.digger.unit.components;

import com.badlogic.gdx.math.Rectangle;
import com.cm.digger.model.world.Cell;

import lorvario.common.gdx.unit.Unit;

public class Teleportable extends WorldComponent {
	public static enum Status {
		READY, TELEPORTING, CHARGING
	};

	/** null if not teleported or being teleported */
	public Status status = null;
	public float chargeTime;
	public float teleportTime;
	public Cell cellFrom, cellTo;

	public final Rectangle rect = new Rectangle();

	@Override
	public void reset() {
		super.reset();
		status = null;
		chargeTime = 0;
		teleportTime = 0;
		cellFrom = cellTo = null;
		// The rectangle is final, so it is zeroed in place instead of being replaced.
		rect.x = rect.y = rect.width = rect.height = 0;
	}

	@Override
	public void assertState(Unit unit) {
		super.assertState(unit);
	}

}
