/*
 * Gives read access to a fired event's id, producer and positional arguments, plus matching by id.
 */
package lorvario.util.lang.event;

public interface IEvent {

    <T> T getArg(int index);

    <T> T getArg(Class<T> type, int index);

    Object[] getArgs();

    IEventProducer getEventProducer();

    String getId();

    boolean is(String eventId);

    boolean is(String... eventIds);

}
