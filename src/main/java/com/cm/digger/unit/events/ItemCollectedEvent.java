/*
 * Event naming the item unit and the unit that collected it; reset clears both references before
 * reuse.
 */
package com.cm.digger.unit.events;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

public class ItemCollectedEvent extends AbstractUnitEvent {
    public Unit itemUnit;
    public Unit collectorUnit;

    @Override
    public void reset() {
        super.reset();
        this.itemUnit = null;
        this.collectorUnit = null;
    }
}
