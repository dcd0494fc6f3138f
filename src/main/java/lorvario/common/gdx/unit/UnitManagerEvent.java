package lorvario.common.gdx.unit;

/**
 * Fired by the UnitManager to its event listeners.
 */
public interface UnitManagerEvent extends UnitData {
}
