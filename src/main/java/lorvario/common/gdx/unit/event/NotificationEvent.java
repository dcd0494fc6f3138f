package lorvario.common.gdx.unit.event;

import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

/**
 * Event that only carries an id; listeners match it with isNotificationEvent(id).
 */
public class NotificationEvent extends AbstractUnitEvent {

    public Object id;

    @Override
    public void reset() {
        super.reset();
        id = null;
    }
}
