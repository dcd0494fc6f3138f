package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Removes the unit from the world. A null reason means a plain removal.
 */
public class DestroyMessage extends AbstractUnitMessage {
	public static enum Reason {
		DESTROYED_BY_OTHER_UNIT, DESTROYED_BY_COLLISION_WITH_GROUND
	}

	public Reason reason;
	/** the killer, if any */
	public int otherUnitRef = Unit.VOID_REF;
	public String otherUnitId;

	@Override
	public void reset() {
		super.reset();
		reason = null;
		otherUnitRef = Unit.VOID_REF;
		otherUnitId = null;
	}
}
