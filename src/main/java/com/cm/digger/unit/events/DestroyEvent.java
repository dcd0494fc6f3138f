package com.cm.digger.unit.events;

import com.cm.digger.unit.messages.DestroyMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

/**
 * Fired on a unit just before it is removed by a DestroyMessage.
 */
public class DestroyEvent extends AbstractUnitEvent {
    public DestroyMessage.Reason reason;
    public String otherUnitId;
    public int otherUnitRef = Unit.VOID_REF;
    public int unitRef = Unit.VOID_REF;

    @Override
    public void reset() {
        super.reset();
        reason = null;
        otherUnitId = null;
        otherUnitRef = Unit.VOID_REF;
        unitRef = Unit.VOID_REF;
    }
}
