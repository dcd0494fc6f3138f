package com.cm.digger.unit.events;

import com.cm.digger.unit.components.Move;

import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

/**
 * A speed modifier was applied, or removed when removed is true.
 */
public class MoveSpeedModifierUpdateEvent extends AbstractUnitEvent {
    public Move.SpeedModifier speedModifier;
    public boolean removed;

    @Override
    public void reset() {
        super.reset();
        speedModifier = null;
        removed = false;
    }
}
