/*
 * Declares the bean contract, which joins initialization with consuming and producing events, and
 * defines the property-change event id built from this type's event prefix.
 */
package lorvario.util.lang.bean;

import lorvario.util.lang.Initializing;
import lorvario.util.lang.event.EventHelper;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.lang.event.IEventProducer;

public interface IBean extends Initializing, IEventConsumer, IEventProducer {

    String EVENT_PREFIX = EventHelper.getEventPrefix(IBean.class);

    // event args:
    // 0 - property name (java.lang.String)
    // 1 - property value (java.lang.Object)
    String EVENT_PROPERTY_CHANGED = EVENT_PREFIX + "PROPERTY_CHANGED";

}
