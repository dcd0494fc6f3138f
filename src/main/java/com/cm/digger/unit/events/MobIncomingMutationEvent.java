package com.cm.digger.unit.events;

import com.cm.digger.unit.components.Mob;

import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

/**
 * A mob will mutate to hobbin (or back, when isReverseMutation) after delay.
 */
public class MobIncomingMutationEvent extends AbstractUnitEvent {
    public Mob mob;
    public boolean isReverseMutation;
    public float delay;

    @Override
    public void reset() {
        super.reset();
        mob = null;
        isReverseMutation = false;
        delay = 0;
    }
}
