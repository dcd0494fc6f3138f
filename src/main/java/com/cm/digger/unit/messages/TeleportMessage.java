package com.cm.digger.unit.messages;

import com.cm.digger.model.world.Cell;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Teleports the unit to cell.
 */
public class TeleportMessage extends AbstractUnitMessage {
	public Cell cell;

	@Override
	public void reset() {
		super.reset();
		cell = null;
	}
}
