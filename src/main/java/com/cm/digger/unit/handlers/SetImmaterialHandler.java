/*
 * Sets whether a unit's movement is immaterial and fires a change notification. Making the unit
 * material excavates the cells its Bounds cover, so it no longer overlaps them.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.messages.SetImmaterialMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class SetImmaterialHandler extends AbstractUnitMessageHandler<SetImmaterialMessage> {
    @Autowired
    public ApiHolder apiHolder;

    @Override
    public void handleUnitMessage(Unit unit, SetImmaterialMessage message) {
        Move move = unit.get(Move.class);
        move.immaterial = message.immaterial;
        if (!move.immaterial) {
            apiHolder.getWorldApi().excavateCells(unit.get(Bounds.class));
        }
        // Cancels any scheduled messages of this type, so an earlier queued change cannot undo
        // this one later.
        unit.removeScheduledMessages(message.getClass());
        unit.fireNotificationEvent(DN.DIGGER_IMMATERIAL_CHANGED);
    }
}
