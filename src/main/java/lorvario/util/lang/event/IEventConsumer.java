package lorvario.util.lang.event;

public interface IEventConsumer {

    void consumeEvent(IEvent event);
}
