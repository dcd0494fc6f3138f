/*
 * Turns a falling bag that must break into a bonus unit in its current cell and then removes the
 * bag. The bonus is gold by default, emerald for an emerald bag, or the unit id of the bag's
 * power-up type.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.messages.BreakBagMessage;
import com.cm.digger.unit.messages.DestroyMessage;
import com.cm.digger.unit.messages.MoveMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class BreakBagHandler extends AbstractUnitMessageHandler<BreakBagMessage> {
    @Autowired
    public ApiHolder apiHolder;

    @Override
    public void handleUnitMessage(Unit unit, BreakBagMessage message) {
        // Precondition: only a bag that is falling may break, since the bag cell-center handler
        // sends this message only while falling.
        Bag bag = unit.get(Bag.class);
        assert bag.falling;
        String bonuId = "gold";
        if (bag.emerald) {
            bonuId = "emerald";
        } else if (bag.powerUpType != null) {
            bonuId = bag.powerUpType.unitId;
        }
        if (bonuId != null) {
            // The bonus is added at the bag's cell before the bag stops and is destroyed.
            apiHolder.getWorldApi().addUnit(bonuId, unit.get(Bounds.class).cell);
        }
        // A MoveMessage with no direction stops the bag's movement before it is destroyed.
        unit.sendMessage(MoveMessage.class);
        unit.sendMessage(DestroyMessage.class);
    }
}
