/*
 * Base for manager-level events. Its clone creates the copy through the unit's manager rather than
 * the unit itself, then copies fields into it.
 */
package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitData;
import lorvario.common.gdx.unit.UnitManagerEvent;

/**
 * Base for events
 */
public abstract class AbstractUnitManagerEvent extends AbstractUnitData implements UnitManagerEvent {


    @Override
    public <T extends UnitData> T clone(Unit unit) {
        return (T) copyTo(unit.getManager().createEvent((Class) getClass()));
    }
}
