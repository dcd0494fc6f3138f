package com.cm.digger.unit.components;

import com.cm.digger.model.world.Cell;

import lorvario.util.lang.ToString;

public class EmeraldCollector extends WorldComponent {
	public int count;
	/** emeralds eaten in a row from sibling cells */
	public int combo;
	@ToString(skip = true)
	public Cell lastCell;

	@Override
	public void reset() {
		super.reset();
		count = 0;
		combo = 0;
		lastCell = null;
	}
}
