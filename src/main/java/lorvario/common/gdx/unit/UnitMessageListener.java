package lorvario.common.gdx.unit;

/**
 * Sees every message before the unit's handlers do.
 */
public interface UnitMessageListener {
    void unitMessageArrived(Unit unit, UnitMessage message);
}
