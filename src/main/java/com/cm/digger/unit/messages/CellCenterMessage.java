package com.cm.digger.unit.messages;

import com.cm.digger.model.world.Cell;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * The unit has reached the centre of cell.
 */
public class CellCenterMessage extends AbstractUnitMessage {
	public Cell cell;

	@Override
	public void reset() {
		super.reset();
		cell = null;
	}
}
