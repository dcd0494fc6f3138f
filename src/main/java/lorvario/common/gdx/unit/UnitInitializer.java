package lorvario.common.gdx.unit;

/**
 * Applied by the UnitManager to each unit it creates, after the unit's UnitDef (def may be null).
 */
public interface UnitInitializer {
    void initializeUnit(Unit unit, UnitDef def);
}
