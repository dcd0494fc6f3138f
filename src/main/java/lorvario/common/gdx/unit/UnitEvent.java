package lorvario.common.gdx.unit;

/**
 * Fired by a unit to its event listeners.
 */
public interface UnitEvent extends UnitData {

    void copy(UnitEvent e);

    /**
     * True for a notification event carrying this very id (compared by reference).
     */
    boolean isNotificationEvent(Object id);
}
