package lorvario.common.gdx.unit;

public interface UnitManagerEventListener {
    void unitManagerEvent(UnitManager manager, UnitManagerEvent event);
}
