/*
 * Component holding an ordered list of cells and an index into that list. reset empties the list
 * and sets the index back to zero.
 */
package com.cm.digger.unit.components;

import com.cm.digger.model.world.Cell;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.ToString;

public class Path extends WorldComponent {
	@ToString(skip = true)
	public final List<Cell> cells = new ArrayList<Cell>(32);
	public int index;

	@Override
	public void reset() {
		super.reset();
		cells.clear();
		index = 0;
	}

	@Override
	public void assertState(Unit unit) {
		super.assertState(unit);
	}

}
