package lorvario.common.gdx.unit;

/**
 * Logic run on every update of the unit, after its queued messages are handled.
 */
public interface UnitController {
    void update(Unit unit, float dt);
}
