package com.cm.digger.unit.handlers.collision;

import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;

/**
 * Touching a monster kills the digger unless the digger is angry or the monster is frozen; terrain
 * contact does nothing extra.
 */
public class DiggerCollisionHandler extends AbstractCollisionHandler {
    @Override
    protected void onCollision(Unit unit, UnitCollisionMessage message) {
        if (DiggerUnitHelper.isMonster(message.otherUnit) && !unit.get(Digger.class).angry &&
                !DiggerUnitHelper.isFrozen(message.otherUnit)) {
            // The destroy goes to the digger's own queue; the monster's side is decided by the
            // monster's handler.
            message.messages.add(DiggerUnitHelper.createDestroy(unit, message.otherUnit));
        }
    }

    @Override
    protected void onTerrainCollision(Unit unit, UnitCollisionMessage message) {

    }
}
