/*
 * Base bean that forwards its logging methods to a per-class Log and its event methods to a
 * BeanHelper. fireEvent does nothing until a helper exists, and the helper comes either from
 * setBeanHelper or from the first addEventConsumer. init may run only once and marks the bean
 * initialized, which assertInitialized checks; destroy does nothing.
 */
package lorvario.util.lang.bean.impl;

import java.util.List;

import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.IBean;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

@Bean
public class GenericBean implements IBean {

    protected transient Log log = LogFactory.getLog(getClass());

    /**
     * Stays null until setBeanHelper supplies a helper or the first addEventConsumer creates one;
     * while it is null, both fireEvent overloads return without doing anything.
     */
    protected transient BeanHelper beanHelper = null;

    /**
     * Set by init and checked by both init and assertInitialized.
     */
    protected boolean initialized = false;

    public BeanHelper getBeanHelper() {
        return beanHelper;
    }

    public void setBeanHelper(BeanHelper beanHelper) {
        this.beanHelper = beanHelper;
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void debug(Object message, Throwable t) {
        log.debug(message, t);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(Object message, Throwable t) {
        log.error(message, t);
    }

    public void fatal(Object message) {
        log.fatal(message);
    }

    public void fatal(Object message, Throwable t) {
        log.fatal(message, t);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void info(Object message, Throwable t) {
        log.info(message, t);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void warn(Object message, Throwable t) {
        log.warn(message, t);
    }

    public void fireEvent(String eventId, Object... eventData) {
        if (beanHelper != null) {
            beanHelper.fireEvent(eventId, eventData);
        }
    }

    public void fireEvent(String eventId) {
        if (beanHelper != null) {
            beanHelper.fireEvent(eventId);
        }
    }

    /**
     * Creates the helper only on demand, so a bean that never gets a consumer keeps a null helper;
     * a helper set earlier through setBeanHelper is reused.
     */
    public void addEventConsumer(IEventConsumer eventConsumer) {
        if (beanHelper == null) {
            beanHelper = new BeanHelper(this);
        }
        beanHelper.addEventConsumer(eventConsumer);
    }

    public boolean containsEventConsumer(IEventConsumer eventConsumer) {
        return beanHelper.containsEventConsumer(eventConsumer);
    }

    public void removeEventConsumer(IEventConsumer eventConsumer) {
        beanHelper.removeEventConsumer(eventConsumer);
    }

    /**
     * Receives events but ignores all of them; a subclass overrides this to react.
     */
    public void consumeEvent(IEvent event) {
        // do nothing
    }

    /**
     * Normally you need to overload this in your classes if you need to do some component-specific work (initialize some
     * composite inner beans, etc)
     */
    public void init() {
        // A second call throws through failWithMessage before any state changes.
        if (initialized) {
            failWithMessage("Already initialized: " + this);
        }
        // Rebinds an existing helper to this bean as its event producer; a helper that
        // addEventConsumer creates after init is not rebound here.
        if (beanHelper != null) {
            beanHelper.setEventProducer(this);
        }
        initialized = true;
    }

    /**
     * Normally you need to overload this in your classes if you need to do some component-specific work (destroy some
     * contained composite inner beans, etc)
     */
    public void destroy() {
    }

    /**
     * Routes caught exceptions through LangHelper.handleRuntime, so subclasses share one handling
     * path.
     */
    protected void handleException(Exception e) {
        LangHelper.handleRuntime(e);
    }

    protected void failWithMessage(String message) {
        LangHelper.throwRuntime(message);
    }

    protected void failWithCause(String message, Exception e) {
        LangHelper.throwRuntime(message, e);
    }

    public boolean isDebugEvents() {
        return beanHelper.isDebugEvents();
    }

    public void setDebugEvents(boolean debugEvents) {
        beanHelper.setDebugEvents(debugEvents);
    }

    public List<String> getDebugEventsExcludeList() {
        return beanHelper.getDebugEventsExcludeList();
    }

    public void setDebugEventsExcludeList(List<String> debugEventsExcludeList) {
        beanHelper.setDebugEventsExcludeList(debugEventsExcludeList);
    }

    /**
     * Throws IllegalStateException directly, unlike init, whose failure goes through LangHelper.
     */
    public void assertInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized: " + this);
        }
    }
}
