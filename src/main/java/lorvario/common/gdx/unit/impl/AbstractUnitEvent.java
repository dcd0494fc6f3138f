/*
 * Base for unit events, adding notification-id matching and cloning through the target unit's
 * createEvent.
 */
package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitData;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.event.NotificationEvent;

/**
 * Base class for events
 */
public abstract class AbstractUnitEvent extends AbstractUnitData implements UnitEvent {

    @Override
    public void copy(UnitEvent e) {
        // Only checks, when assertions are enabled, that e is of this event's class; no fields are
        // copied here.
        assert (e.is(getClass()));
    }

    @Override
    public boolean isNotificationEvent(Object id) {
        // Ids compare by reference, so an equal but distinct id object does not match.
        return is(NotificationEvent.class) && cast(NotificationEvent.class).id == id;
    }

    @Override
    public <T extends UnitData> T clone(Unit unit) {
        return (T) copyTo(unit.createEvent((Class) getClass()));
    }
}
