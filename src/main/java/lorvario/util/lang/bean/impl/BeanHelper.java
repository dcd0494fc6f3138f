package lorvario.util.lang.bean.impl;

import lorvario.util.lang.event.IEventProducer;
import lorvario.util.lang.event.impl.EventManager;

/**
 * The event support that beans delegate to.
 */
public class BeanHelper extends EventManager {

    public BeanHelper() {
    }

    public BeanHelper(IEventProducer eventProducer) {
        super(eventProducer);
    }
}
