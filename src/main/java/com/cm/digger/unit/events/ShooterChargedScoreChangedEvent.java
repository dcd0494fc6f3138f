package com.cm.digger.unit.events;

import com.cm.digger.unit.components.Shooter;

import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

/**
 * A reload reached a shooter that was already charged.
 */
public class ShooterChargedScoreChangedEvent extends AbstractUnitEvent {
    public Shooter shooter;

    @Override
    public void reset() {
        super.reset();
        shooter = null;
    }
}
