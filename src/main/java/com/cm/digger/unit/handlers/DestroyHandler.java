package com.cm.digger.unit.handlers;

import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.messages.DestroyMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

/**
 * Added last on every unit. Tells the listeners why the unit goes, then removes it; the removal
 * listeners of WorldApiImpl do the rest.
 */
public class DestroyHandler extends AbstractUnitMessageHandler<DestroyMessage> {
    @Override
    public void handleUnitMessage(Unit unit, DestroyMessage message) {
        // A unit can get more than one destroy in a frame; only the first one counts.
        if (!unit.managed()) {
            return;
        }
        DestroyEvent event = unit.createEvent(DestroyEvent.class);
        event.unitRef = unit.getRef();
        event.reason = message.reason;
        event.otherUnitRef = message.otherUnitRef;
        event.otherUnitId = message.otherUnitId;
        unit.fireEvent(event);
        unit.remove();
    }
}
