package com.cm.digger.model.collections;

import com.cm.digger.model.info.CollectionItemInfo;
import com.cm.digger.model.world.Cell;
import com.cm.digger.unit.components.Bounds;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.ToString;

/**
 * Places one collection item on a width by height grid of cells stored row by row in a flat array.
 * Missing cells are left null.
 */
public class CollectionItem extends AbstractEntity {

	public Collection collection;
	public CollectionItemInfo collectionItemInfo;
	public Bounds bounds;
	public int width, height;
	@ToString(skip = true)
	public Cell[] cells;
	public int numOfItems;
	public boolean isItemCompletedCollection = false;

	public final int indexOf(int x, int y) {
		// Row-major index: with width 4, (1, 2) maps to 4*2+1 = 9; cells must hold at least
		// width*height entries.
		return width * y + x;
	}

	public void setCell(Cell cell, int x, int y) {
		cells[indexOf(x, y)] = cell;
	}

	public final Cell getCell(int x, int y) {
		return cells[indexOf(x, y)];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id: ");
		getId(sb);
		sb.append("; ");
		sb.append("num: ").append(numOfItems).append("; ");
		sb.append("bounds: (").append(bounds.x).append(':').append(bounds.y).append("); ");
		sb.append("cells: \n");
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				if (getCell(i, j) != null) {
					sb.append("cell at (" + i + "," + j + ")\n");
				}
			}
		}
		sb.append("isExcavated: ").append(isExcavated()).append("; ");
		return sb.toString();
	}

	/**
	 * True when every non-null cell is empty, so an all-null or zero-length array counts as
	 * excavated.
	 */
	public boolean isExcavated() {
		boolean hasNotEmpty = false;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null && !cells[i].empty) {
				hasNotEmpty = true;
				break;
			}
		}
		return hasNotEmpty ? false : true;
	}

	/**
	 * Writes location-collection-item indexes, so collection and collectionItemInfo must be set
	 * first.
	 */
	public void getId(StringBuilder sb) {
		sb.append(collection.collectionInfo.locationIndex).append('-').append(collection.collectionInfo.index).append('-').append(collectionItemInfo.index);
	}
}
