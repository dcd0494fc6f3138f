package lorvario.common.gdx.unit;

import lorvario.util.lang.pool.Poolable;

/**
 * Poolable held value object that can be obtained/released by {@link Unit} or {@link UnitManager}
 */
public interface UnitData extends Poolable {

    /**
     * Check state of data instance, that data is in appropriate state to be used
     */
    void assertState(Unit unit);

    /**
     * @return type-specific cast or null
     */
    <T extends UnitData> T cast(Class<T> type);

    <T extends UnitData> T clone(Unit unit);

    /**
     * Copies this data into the given instance
     */
    <T extends UnitData> T copyTo(T unitData);

    /**
     * Subtypes also match. In AbstractUnitData, cast(type) returns null exactly when this is
     * false.
     */
    boolean is(Class<? extends UnitData> type);
}
