/*
 * Moves a unit along its Path one cell at a time: each cell center advances the index and sends a
 * MoveMessage toward the next cell, and the path is cleared once the last cell is reached.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Path;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.MoveMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

public class CellCenterPathHandler extends AbstractUnitMessageHandler<CellCenterMessage> {
    @Override
    public void handleUnitMessage(Unit unit, CellCenterMessage message) {
        Path path = unit.get(Path.class);
        path.index++;
        if (!path.cells.isEmpty()) {
            // For example, with 4 cells, reaching index 1 moves from cell 1 toward cell 2, and
            // reaching index 3, the last cell, clears the path and resets the index to 0.
            if (path.index >= path.cells.size() - 1) {
                path.cells.clear();
                path.index = 0;
            } else {
                Cell cellFrom = path.cells.get(path.index);
                Cell cellTo = path.cells.get(path.index + 1);
                // Consecutive path cells must be neighbours for getSiblingCellDir to give a
                // direction.
                Dir dir = cellFrom.getSiblingCellDir(cellTo);
                MoveMessage moveMessage = unit.createMessage(MoveMessage.class);
                moveMessage.dir = dir;
                unit.sendMessage(moveMessage);
            }
        }
    }
}
