/*
 * Mutable event holding an id, a positional argument array, a producer and a creation time.
 * EventManager reuses instances, so these fields are cleared and refilled between uses.
 */
package lorvario.util.lang.event.impl;

import java.util.Arrays;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.IBean;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventProducer;

public class Event implements IEvent {

    protected Object[] args;

    protected IEventProducer eventProducer;

    protected String id;

    protected long created = System.currentTimeMillis();

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IEventProducer getEventProducer() {
        return eventProducer;
    }

    public void setEventProducer(IEventProducer eventProducer) {
        this.eventProducer = eventProducer;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public String toString() {
        return "id=" + id + ", args=" + Arrays.toString(args) + ", producer=" + eventProducer;
    }

    /**
     * Throws if args is null or the index is out of range; events fired without args have args set
     * to null.
     */
    public Object getArg(int index) {
        return args[index];
    }

    public boolean is(String eventId) {
        return id.equals(eventId);
    }

    /**
     * Stops at the first match: for ids {"A","B"} and id "B", the loop checks A, then B, and
     * returns true. An empty array returns false.
     */
    public boolean is(String... eventIds) {
        boolean result = false;
        int i = 0;
        while (!result && i < eventIds.length) {
            result = id.equals(eventIds[i]);
            i++;
        }

        return result;
    }

    /**
     * Reads args[0] only after the id matches, so events that are not property changes need no
     * args.
     */
    public boolean isPropertyChange(String propertyName) {
        return IBean.EVENT_PROPERTY_CHANGED.equals(id) && LangHelper.equals(propertyName, args[0]);
    }

    public String getPropertyName() {
        return (String) args[0];
    }

    public Object getPropertyValue() {
        return args[1];
    }

    /**
     * The type argument is not checked here, so a wrong type fails later, where the value is used.
     */
    @SuppressWarnings("unchecked")
    public <T> T getArg(Class<T> type, int index) {
        return (T) args[index];
    }
}
