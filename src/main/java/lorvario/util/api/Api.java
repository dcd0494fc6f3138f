/*
 * Event-producer contract whose event names are formed by appending a suffix to a prefix that
 * EventHelper computes from the Api class.
 */
package lorvario.util.api;

import lorvario.util.lang.event.EventHelper;
import lorvario.util.lang.event.IEventProducer;

public interface Api extends IEventProducer {
    String EVENT_PREFIX = EventHelper.getEventPrefix(Api.class);

    String EVENT_SAMPLE = EVENT_PREFIX + "EVENT_SAMPLE";
}
