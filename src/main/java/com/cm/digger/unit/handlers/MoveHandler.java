/*
 * Stores the requested direction on the Move component. A message with no direction means stop,
 * which other handlers use to halt a unit.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.MoveMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

public class MoveHandler extends AbstractUnitMessageHandler<MoveMessage> {
    @Override
    public void handleUnitMessage(Unit unit, MoveMessage message) {
        Move move = unit.getComponent(Move.class);
        move.requestedDir = message.dir;
        move.stop = message.dir == null;
    }
}
