package lorvario.common.gdx.unit;

public interface UnitManagerListener {
    void unitManagerUnitAdded(UnitManager manager, Unit unit);

    void unitManagerUnitRemoved(UnitManager manager, Unit unit);
}
