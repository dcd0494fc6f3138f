/*
 * Unit message carrying a path of cells, asserted valid by assertState and emptied by reset.
 */
package com.cm.digger.unit.messages;

import com.cm.digger.model.world.Cell;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessage;
import lorvario.util.lang.ToString;

public class SetPathMessage extends AbstractUnitMessage {

	@ToString(skip = true)
	public final List<Cell> cells = new ArrayList<Cell>(32);

	@Override
	public void assertState(Unit unit) {
		super.assertState(unit);
		assert (Cell.isValidPath(cells));
	}
	
	@Override
	public void reset() {
		super.reset();
		// Clears in place because the list is final; the list object stays for reuse.
		cells.clear();
	}


}
