/*
 * Base for unit messages. Its clone has the target unit create a message of the same runtime class
 * and copies fields into it.
 */
package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitData;
import lorvario.common.gdx.unit.UnitMessage;

/**
 * Base for all game messages
 */
public abstract class AbstractUnitMessage extends AbstractUnitData implements UnitMessage {
    @Override
    public <T extends UnitData> T clone(Unit unit) {
        return (T) copyTo(unit.createMessage((Class) getClass()));
    }

}
