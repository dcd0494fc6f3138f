/*
 * Broadcasts events from an owning producer to a registry of consumers, recycling Event objects
 * through a static pool. Each fireEvent takes an event from the pool and fills in its id, args,
 * producer and time. It then optionally writes a debug log line and passes the event to each
 * consumer in turn. Finally it clears the event and returns it to the pool. Ordinary consumer
 * exceptions are logged, ignored or rethrown as EventConsumerException, depending on the failure
 * policy.
 */
package lorvario.util.lang.event.impl;

import java.util.ArrayList;
import java.util.List;

import lorvario.util.lang.IgnorableException;
import lorvario.util.lang.event.EventConsumerException;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.lang.event.IEventProducer;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * 
 * An IgnorableException thrown by a consumer is silently swallowed: broadcasting
 * continues with the remaining consumers regardless of the failure policy.
 * 
 */
public class EventManager implements IEventProducer {

    public static final int POLICY_THROW_EXCEPTION = 0;

    public static final int POLICY_IGNORE = 1;

    public static final int POLICY_LOG_ERROR_AND_IGNORE = 2;

    /**
     * Static, so all managers share one pool. The pool starts empty and grows by each released
     * event; access is guarded by synchronizing on the list itself.
     */
    static final ArrayList<Event> eventPool = new ArrayList<Event>(32);

    protected List<String> debugEventsExcludeList;

    protected IEventProducer eventProducer;

    protected Log log = LogFactory.getLog(this);

    protected final Registry<IEventConsumer> consumers = new RegistryImpl<IEventConsumer>();

    /**
     * Any value other than the two ignore policies behaves like POLICY_THROW_EXCEPTION, because
     * the switch sends it to its default branch.
     */
    protected int eventConsumerFailurePolicy = POLICY_THROW_EXCEPTION;

    protected boolean debugEvents = false;

    public EventManager() {

    }

    /**
     * @param eventProducer
     *            event producer owning this event manager
     */
    public EventManager(IEventProducer eventProducer) {
        setEventProducer(eventProducer);
    }

    public IEventProducer getEventProducer() {
        return eventProducer;
    }

    public void setEventProducer(IEventProducer eventProducer) {
        this.eventProducer = eventProducer;
    }

    public int getEventConsumerFailurePolicy() {
        return eventConsumerFailurePolicy;
    }

    public void setEventConsumerFailurePolicy(int eventConsumerFailurePolicy) {
        this.eventConsumerFailurePolicy = eventConsumerFailurePolicy;
    }

    public boolean isDebugEvents() {
        return debugEvents;
    }

    public void setDebugEvents(boolean debugEvents) {
        this.debugEvents = debugEvents;
    }

    public List<String> getDebugEventsExcludeList() {
        return debugEventsExcludeList;
    }

    public void setDebugEventsExcludeList(List<String> debugEventsExcludeList) {
        this.debugEventsExcludeList = debugEventsExcludeList;
    }

    public void addEventConsumer(IEventConsumer eventConsumer) {
        consumers.add(eventConsumer);
    }

    public boolean containsEventConsumer(IEventConsumer eventConsumer) {
        return consumers.contains(eventConsumer);
    }

    public void removeEventConsumer(IEventConsumer eventConsumer) {
        consumers.remove(eventConsumer);
    }

    public void fireEvent(String eventId) {
        dispatch(obtainEvent(eventId, null));
    }

    public void fireEvent(String eventId, Object... args) {
        dispatch(obtainEvent(eventId, args));
    }

    private void dispatch(Event event) {
        if (debugEvents && log.isDebugEnabled()) {
            // An event whose id is in the exclude list is still fired but is not logged.
            boolean isDebuggable = (debugEventsExcludeList == null || !debugEventsExcludeList.contains(event.getId()));
            if (isDebuggable) {
                StringBuilder builder = new StringBuilder(128);
                builder.append("Firing event, id='").append(event.getId()).append("', producer='").append(eventProducer).append("'");
                if (event.getArgs() != null && event.getArgs().length > 0) {
                    builder.append(", ").append(event.getArgs().length).append(" args:");
                    for (int i = 0; i < event.getArgs().length; i++) {
                        builder.append("\r\n").append(i).append(". ").append(event.getArgs()[i]);
                    }
                }

                log.debug(builder.toString());
            }
        }

        // The finally block releases the event even when a consumer's exception escapes. Consumers
        // therefore must not keep the event after consumeEvent returns, because its fields are
        // cleared and it may be handed out again.
        try {
            for (IEventConsumer consumer : consumers) {
                consumeSafely(event, consumer);
            }
        } finally {
            releaseEvent(event);
        }
    }

    private void consumeSafely(IEvent event, IEventConsumer consumer) {
        try {
            consumer.consumeEvent(event);
        } catch (IgnorableException e) {
            // ignore intentionally
        } catch (Exception e) {
            // Under POLICY_IGNORE the failure is logged only at debug level, and dispatch
            // continues with the next consumer.
            switch (eventConsumerFailurePolicy) {
            case POLICY_IGNORE:
                if (log.isDebugEnabled()) {
                    log.debug(describeFailure(consumer, event), e);
                }
                break;
            case POLICY_LOG_ERROR_AND_IGNORE:
                log.error(describeFailure(consumer, event), e);
                break;
            // Throwing here ends the loop, so consumers after the failing one never get the event.
            default:
                throw new EventConsumerException(describeFailure(consumer, event), e);
            }
        }
    }

    private String describeFailure(IEventConsumer consumer, IEvent event) {
        return "Event consumer failed to process event, consumer=" + consumer + ", event=" + event;
    }

    /**
     * Takes the most recently released event from the end of the list, which is a cheap removal,
     * and creates a new one only when the pool is empty. The event is filled outside the lock
     * because it is no longer in the pool.
     */
    private Event obtainEvent(String eventId, Object[] args) {
        Event event;
        synchronized (eventPool) {
            int size = eventPool.size();
            if (size > 0) {
                event = eventPool.remove(size - 1);
            } else {
                event = new Event();
            }
        }
        event.setCreated(System.currentTimeMillis());
        event.setEventProducer(eventProducer);
        event.setId(eventId);
        event.setArgs(args);
        return event;
    }

    /**
     * Clearing the fields drops the references to args and producer, so pooled events keep nothing
     * reachable. A consumer that fires an event while handling one gets a different instance,
     * because the current event is released only after dispatch.
     */
    private void releaseEvent(Event event) {
        event.setCreated(0);
        event.setArgs(null);
        event.setEventProducer(null);
        event.setId(null);
        synchronized (eventPool) {
            eventPool.add(event);
        }
    }

}
