package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Switches whether the unit passes through earth and bags.
 */
public class SetImmaterialMessage extends AbstractUnitMessage {
	public boolean immaterial;

	@Override
	public void reset() {
		super.reset();
		immaterial = false;
	}
}
