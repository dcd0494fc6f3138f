/*
 * Links event consumers to producer beans even when a consumer asks before its producer exists.
 * register looks for the producer with context.findBean and attaches the consumer at once when one
 * is found; otherwise it queues a Subscription and subscribes this manager to the context's
 * events. Each EVENT_AFTER_BEAN_CREATE for a producer attaches every queued subscription that
 * accepts its class and moves it to the registered list. When the queue is empty the manager
 * unsubscribes, and destroy detaches all attached consumers. setContext must run before register,
 * because register dereferences context.
 */
package lorvario.context.impl;

import java.util.ArrayList;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.array.ArrayUtils;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.lang.event.IEventProducer;

/**
 * Helper bean that handles scenario when 'consumer bean' is instantiated before
 * 'producer bean' and couldn't subscribe properly
 */
@Bean(singleton = true)
public class EventConsumerSubscribeManager extends GenericBean implements IContextAware, Initializing {

    private IContext context;

    /**
     * Guards against adding this manager to the context as a consumer more than once.
     */
    private boolean contextRegistered;

    /**
     * Subscriptions already attached to their producers; detached on destroy.
     */
    private final ArrayList<Subscription> registered = new ArrayList<EventConsumerSubscribeManager.Subscription>();

    /**
     * Subscriptions waiting for their producer bean to be created.
     */
    private final ArrayList<Subscription> notRegisterd = new ArrayList<EventConsumerSubscribeManager.Subscription>();

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);
        if (!notRegisterd.isEmpty()) {
            if (event.is(IContext.EVENT_AFTER_BEAN_CREATE)) {
                // Arg 1 is the created bean, matching fireEvent(EVENT_AFTER_BEAN_CREATE, id, bean)
                // in AbstractStaticContext.
                Object bean = event.getArg(1);
                if (bean instanceof IEventProducer) {
                    IEventProducer eventProducer = (IEventProducer) bean;
                    Class<? extends IEventProducer> type = eventProducer.getClass();

                    // find subscribers
                    synchronized (this) {
                        // Iterates backwards so that removing entry i leaves the indices still to
                        // be visited unchanged. One new producer can satisfy several queued
                        // subscriptions.
                        for (int i = notRegisterd.size() - 1; i >= 0; i--) {
                            if (notRegisterd.get(i).acceptsProducer(type)) {
                                Subscription removed = notRegisterd.remove(i);
                                registered.add(removed);
                                removed.producer = eventProducer;
                                eventProducer.addEventConsumer(removed.consumer);
                            }
                        }
                    }
                }
            }
        }

        // This also runs when the event found nothing to do, so the manager stops listening as
        // soon as no subscription is waiting.
        if (notRegisterd.isEmpty()) {
            unregisterFromContext();
        }
    }

    @Override
    public void setContext(IContext context) {
        this.context = context;
        // Subscriptions queued before the context was set can be waiting; this starts listening
        // for their producers now.
        if (!notRegisterd.isEmpty()) {
            registerWithContext();
        }
    }

    private void registerWithContext() {
        // With no context yet, subscribing is deferred until setContext.
        if (context != null) {
            if (!contextRegistered) {
                context.addEventConsumer(this);
                contextRegistered = true;
            }
        }
    }

    private void unregisterFromContext() {
        if (contextRegistered) {
            context.removeEventConsumer(this);
            contextRegistered = false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        unregisterFromContext();
        // Only attached subscriptions have a producer to detach from; queued ones hold null.
        for (Subscription subscription : registered) {
            subscription.producer.removeEventConsumer(subscription.consumer);
        }
        ArrayUtils.clear(registered, notRegisterd);
    }
    
    public final void register(IEventConsumer consumer, Class<? extends IEventProducer>...producers) {
        for (Class<? extends IEventProducer> producerClass : producers) {
            register(consumer, producerClass);
        }
    }

    public final boolean register(IEventConsumer consumer, Class<? extends IEventProducer> producerType) {
        // findBean is used instead of getBean, so a missing producer yields a queued subscription
        // rather than a new instance.
        IEventProducer producer = context.findBean(producerType);
        boolean result;
        if (producer != null) {
            addRegistered(consumer, producer);
            result = true;
        } else {
            addNotRegistered(consumer, producerType);
            result = false;
        }
        return result;
    }

    private void addNotRegistered(IEventConsumer consumer, Class<? extends IEventProducer> producerType) {
        // A queued entry already matches when the same consumer waits on a supertype of
        // producerType, so waiting on an interface and then on one of its implementations adds
        // nothing.
        Subscription si = findSubscription(notRegisterd, consumer, producerType);
        if (si == null) {
            notRegisterd.add(new Subscription(consumer, producerType));
            registerWithContext();
        }
    }

    private void addRegistered(IEventConsumer consumer, IEventProducer producer) {
        Subscription si;
        // The match uses the producer's concrete class. Example: consumer C attached to a bean of
        // class P, then registered again through an interface that resolves to that same bean,
        // finds the entry for P and is not added twice.
        si = findSubscription(registered, consumer, producer.getClass());
        if (si == null) {
            registered.add(new Subscription(consumer, producer));
            producer.addEventConsumer(consumer);
        }
    }

    /**
     * Returns subscription matching consumer and producer type, or null
     */
    private Subscription findSubscription(ArrayList<Subscription> array, IEventConsumer consumer,
            Class<? extends IEventProducer> producerType) {
        for (int i = array.size() - 1; i >= 0; i--) {
            Subscription si = array.get(i);
            if (si.matches(consumer, producerType)) {
                return si;
            }
        }
        return null;
    }

    /**
     * One consumer's wish to hear from producers of producerType; producer stays null until a
     * matching bean is attached.
     */
    static class Subscription {
        
        public IEventConsumer consumer;

        public Class<? extends IEventProducer> producerType;

        public IEventProducer producer;

        public Subscription(IEventConsumer consumer, Class<? extends IEventProducer> producerType, IEventProducer producer) {
            this.consumer = consumer;
            this.producerType = producerType;
            this.producer = producer;
        }

        public Subscription(IEventConsumer consumer, IEventProducer producer) {
            this(consumer, producer.getClass(), producer);
        }

        public Subscription(IEventConsumer consumer,
                Class<? extends IEventProducer> producerType) {
            this(consumer, producerType, null);
        }

        /**
         * True when the created producer's class equals producerType or is a subtype of it.
         */
        public boolean acceptsProducer(Class<? extends IEventProducer> producerType) {
            return this.producerType.isAssignableFrom(producerType);
        }

        public boolean matches(IEventConsumer consumer, Class<? extends IEventProducer> producerType) {
            // Consumers compare with equals, and the stored type must be the given type or a
            // supertype of it, so the check is not symmetric.
            return this.consumer.equals(consumer) && this.producerType.isAssignableFrom(producerType);
        }

    }
}
