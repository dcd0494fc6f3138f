package com.cm.digger.unit.handlers;

import com.cm.digger.unit.components.Freezable;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.ChangeSpeedMessage;
import com.cm.digger.unit.messages.FreezeMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

/**
 * Slows a Freezable unit down by its freeze multiplier for its freeze time.
 */
public class FreezeHandler extends AbstractUnitMessageHandler<FreezeMessage> {
    @Override
    public void handleUnitMessage(Unit unit, FreezeMessage message) {
        Freezable freezable = unit.get(Freezable.class);
        ChangeSpeedMessage m = unit.createMessage(ChangeSpeedMessage.class);
        m.type = Move.SpeedModifierType.FREEZE;
        m.multiplier = freezable.speedMultiplier;
        m.timeout = freezable.time;
        m.expirationNotification = 0;
        unit.sendMessage(m);
    }
}
