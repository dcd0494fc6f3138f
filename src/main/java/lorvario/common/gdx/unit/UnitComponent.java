package lorvario.common.gdx.unit;

/**
 * Data part of a unit; a unit holds at most one component per type.
 */
public interface UnitComponent extends UnitData {

    /**
     * The key the unit stores this component under.
     */
    Class<? extends UnitComponent> getType();
}
