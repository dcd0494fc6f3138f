package com.cm.digger.api.world;

import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;

/**
 * Told of every change of the terrain.
 */
public interface WorldUpdateListener {

	/** the edge of cell at side dir was removed */
	void cellEdgeDestroyed(Cell cell, Dir dir);

	/** cell was dug further from side dir */
	void cellExcavated(Cell cell, Dir dir);

	/** cell became tunnel */
	void cellEmptied(Cell cell);
}
