package com.cm.digger.unit.events;

import com.cm.digger.unit.components.Move;

import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

/**
 * A speed modifier is about to expire.
 */
public class MoveSpeedModifierExpirationEvent extends AbstractUnitEvent {
    public Move.SpeedModifier speedModifier;

    @Override
    public void reset() {
        super.reset();
        speedModifier = null;
    }
}
