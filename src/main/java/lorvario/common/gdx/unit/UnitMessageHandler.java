package lorvario.common.gdx.unit;

public interface UnitMessageHandler<T extends UnitMessage> {

    /**
     * The exact message class this handler is registered for.
     */
    Class<T> getMessageType();

    void handleUnitMessage(Unit unit, T message);
}
