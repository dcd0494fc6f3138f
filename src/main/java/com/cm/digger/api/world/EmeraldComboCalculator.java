/*
 * Counts emerald combos in a world's initial layout. A recursive flood fill groups connected
 * EMERALD cells through every Dir neighbour, and each group adds its size divided by 8, e.g. 17
 * cells give 2. The marked list is shared across calls and cleared at the start of calculate, so
 * it keeps cells from being counted twice within one run.
 */
package com.cm.digger.api.world;

import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.ContentType;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;

import java.util.ArrayList;
import java.util.List;

public class EmeraldComboCalculator {
	final List<Cell> marked = new ArrayList<Cell>(64);

	public int calculate(World world) {
		marked.clear();
		int combos = 0;
		for (int i = 0; i < world.length; i++) {
			if (world.cells[i].initialContent == ContentType.EMERALD
				&& !marked.contains(world.cells[i])) {
				int emeraldCount = countEmeraldCluster(world.cells[i]);
				combos += emeraldCount / 8;
			}
		}
		return combos;
	}

	private int countEmeraldCluster(Cell cell) {
		assert cell.initialContent == ContentType.EMERALD;
		assert !marked.contains(cell);
		marked.add(cell);
		int count = 1;
		for (Dir dir : Dir.values()) {
			Cell c = cell.findSiblingCell(dir);
			if (c != null && c.initialContent == ContentType.EMERALD
				&& !marked.contains(c)) {
				count += countEmeraldCluster(c);
			}
		}
		return count;
	}

}
