package lorvario.common.gdx.unit;

public interface UnitComponentListener {
    void unitComponentAdded(Unit unit, UnitComponent component);

    void unitComponentRemoved(Unit unit, UnitComponent component);
}
