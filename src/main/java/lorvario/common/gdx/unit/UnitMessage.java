package lorvario.common.gdx.unit;

/**
 * Sent or posted to a unit, handled by the unit's handlers of the message's exact class.
 */
public interface UnitMessage extends UnitData {
}
