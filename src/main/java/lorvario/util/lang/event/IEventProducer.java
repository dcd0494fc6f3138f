package lorvario.util.lang.event;

public interface IEventProducer {

    void addEventConsumer(IEventConsumer eventConsumer);

    boolean containsEventConsumer(IEventConsumer eventConsumer);

    void removeEventConsumer(IEventConsumer eventConsumer);
}
