package com.cm.digger.unit.handlers;

import com.cm.digger.unit.components.Path;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.SetPathMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

public class SetPathHandler extends AbstractUnitMessageHandler<SetPathMessage> {
    @Override
    public void handleUnitMessage(Unit unit, SetPathMessage message) {
        Path path = unit.get(Path.class);
        path.cells.clear();
        path.cells.addAll(message.cells);
        path.index = 0;
        // The unit heads for the second cell; CellCenterPathHandler steers it from there. An empty
        // path only drops the old one and leaves the unit moving as it was.
        if (path.cells.size() > 1) {
            MoveMessage moveMessage = unit.createMessage(MoveMessage.class);
            moveMessage.dir = path.cells.get(0).getSiblingCellDir(path.cells.get(1));
            unit.sendMessage(moveMessage);
        }
    }
}
