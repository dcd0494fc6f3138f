package lorvario.common.gdx.unit;

import java.util.Collection;
import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.IXmlStringView;
import lorvario.util.lang.registry.Registry;

/**
 * Simple data + logic model supporting messaging, events, components, handlers and controllers
 * Not threadsafe
 */
public interface Unit extends IXmlStringView {

    /**
     * Ref value denoting no unit reference.
     */
    int VOID_REF = -1;

    /**
     * Time value denoting no time; being negative, it differs from a time of zero.
     */
    int VOID_TIME = -1;

    /**
     * Adds api of unit-controller. Use only for interfaces
     */
    <T extends Object> void addApi(Class<T> apiType, T api);

    /**
     * Creates component of given type, adds it to the unit and returns for further initialization
     */
    <T extends UnitComponent> T addComponent(Class<T> componentType);

    /**
     * Copies given component and adds to the unit
     */
    void addComponent(UnitComponent component);

    void addComponentListener(UnitComponentListener listener);

    /**
     * Creates controller by given type, adds it to the unit and returns for further initialization
     */
    <T extends UnitController> T addController(Class<T> controllerType);

    /**
     * Adds the given controller instance, unlike addController(Class), which creates one.
     */
    void addController(UnitController controller);

    void addEventListener(UnitEventListener listener);

    /**
     * Creates handler by given type, adds it to the unit and returns for further initialization
     */
    <T extends UnitMessageHandler<?>> T addHandler(Class<T> handlerType);

    <T extends UnitMessage> void addHandler(UnitMessageHandler<T> handler);

    void addMessageListener(UnitMessageListener listener);

    void cancelTask(Task task);

    boolean containsComponent(Class<? extends UnitComponent> componentType);

    boolean containsController(Class<? extends UnitController> controllerType);

    boolean containsController(UnitController controller);

    boolean containsEventListener(UnitEventListener listener);

    boolean containsHandler(Class<? extends UnitMessage> messageType);

    boolean containsHandlerOfType(Class<? extends UnitMessageHandler<?>> handlerType);

    <T extends UnitMessage> boolean containsMessage(Class<T> messageType);

    boolean containsMessageListener(UnitMessageListener listener);

    Registry<UnitController> controllers();

    /**
     * @see UnitManager#createEvent(Class) 
     */
    <T extends UnitComponent> T createComponent(Class<T> componentType);

    /**
     * @see UnitManager#createEvent(Class) 
     */
    <T extends UnitEvent> T createEvent(Class<T> eventType);

    /**
     * @see UnitManager#createEvent(Class) 
     */
    <T extends UnitMessage> T createMessage(Class<T> messageType);

    <T extends UnitMessage> T findMessage(Class<T> messageType);

    /**
     * @see UnitManager#findUnit(int)
     */
    Unit findUnit(int Ref);

    void fireEvent(Class<? extends UnitEvent> eventType);

    /**
     * Fires an already created event, for example one from createEvent.
     */
    void fireEvent(UnitEvent event);

    /**
     * The id is later matched by reference in AbstractUnitEvent.isNotificationEvent, so keep the
     * same id object to find or remove this event.
     */
    void fireNotificationEvent(Object id);

    <T extends UnitComponent> T get(Class<T> componentType);

    /**
     * Returns registry of all apis of unit controllers with the given api-type
     */
    <T> Registry<T> getApis(Class<T> apiType);

    <T extends UnitComponent> T getComponent(Class<T> componentType);

    /**
     * @return read-only collection of all components
     */
    Collection<UnitComponent> getComponents();

    /**
     * Returns unit controller by type or throws exception if it's not found
     */
    <T extends UnitController> T getController(Class<T> controllerType);

    float getDt();

    int getFrame();

    String getId();

    UnitManager getManager();

    /**
     * Returns all handlers for the given message type
     * Use for debugging and unit testing, don't use in runtime
     */
    <T extends UnitMessage> List<UnitMessageHandler<T>> getMessageHandlers(Class<T> messageType);

    <T extends UnitComponent> T getOrCreate(Class<T> componentType);

    int getRef();

    float getTime();

    float getTimeCreated();

    float getTimeMod();

    /**
     * @see UnitManager#findUnit(int)
     */
    Unit getUnit(int ref);

    boolean is(String id);

    /**
     * True while the given callable is scheduled on this unit.
     */
    boolean isScheduled(Callable.CP<Unit> callable);

    boolean isVoid();

    boolean managed();

    <T extends UnitMessage> T postMessage(Class<T> messageType);

    void postMessage(UnitMessage message);

    float random();

    /**
     * Random float [0;n)
     */
    float random(float n);

    /**
     * Random float [min;max)
     */
    float random(float min, float max);

    /**
     * Random int [0;n)
     */
    int random(int n);

    /**
     * Removes at once; see scheduleRemove for deferred removal.
     */
    void remove();

    <T extends Object> void removeApi(Class<T> apiType, T api);

    /**
     * Removes component of given type and unreferences it
     */
    void removeComponent(Class<? extends UnitComponent> componentType);

    void removeComponent(UnitComponent component);

    void removeComponentListener(UnitComponentListener listener);

    /**
     * Removes controller of given type and unreferences it
     */
    void removeController(Class<? extends UnitController> controllerType);

    void removeController(UnitController controller);

    void removeEventListener(UnitEventListener listener);

    /**
     * Removes delegate from {@link UnitEventListener.Filtered} event listener
     */
    void removeEventListenerDelegate(UnitEventListener delegate);

    /**
     * Removes handler and unreferences it
     */
    <T extends UnitMessage> void removeHandler(UnitMessageHandler<T> handler);

    /**
     * Read-only
     */
    Registry<RemoveListener> removeListeners();

    void removeMessageListener(UnitMessageListener listener);

    /**
     * Returns how many events were removed. Ids are compared by reference, so pass the same object
     * given to fireNotificationEvent.
     */
    int removeNotificationEvents(Object id);

    <T extends UnitEvent> int removeScheduledEvents(Class<T> eventType);

    /**
     * Removes all scheduled messages of type messageType that are already in queue for the next update
     */
    <T extends UnitMessage> int removeScheduledMessages(Class<T> messageType);

    /**
     * Same id rule as removeNotificationEvents; the count is of scheduled events removed.
     */
    int removeScheduledNotificationEvents(Object id);

    /**
     * Returns the Task, which can be passed to cancelTask. For a delay from the current time use
     * scheduleAfter.
     */
    Task schedule(Runnable listener, float t);

    /**
     * The unit is the callable's parameter.
     */
    Task schedule(Callable.CP<Unit> listener, float t);

    <P extends Object> Task schedule(Callable.CP<P> listener, P param, float t);

    /**
     * Task time = current time + t
     */
    Task scheduleAfter(Runnable listener, float t);

    /**
     * Task time = current time + t
     */
    Task scheduleAfter(Callable.CP<Unit> listener, float t);

    /**
     * Task time = current time + t
     */
    <P extends Object> Task scheduleAfter(Callable.CP<P> listener, P param, float t);

    /**
     * Schedules to fire event with given type.
     */
    <T extends UnitEvent> void scheduleEvent(Class<T> eventType, float t);

    /**
     * Schedules to fire given event.
     */
    <T extends UnitEvent> void scheduleEvent(T event, float t);

    /**
     * Schedules to post message of given type to the unit
     */
    <T extends UnitMessage> void scheduleMessage(Class<T> messageType, float t);

    <T extends UnitMessage> void scheduleMessage(T message, float t);

    void scheduleNotificationEvent(Object id, float t);

    /**
     * Defers removal; UnitManager.removeUnit also defers removal when the unit is locked.
     */
    void scheduleRemove();

    <T extends UnitMessage> void sendMessage(Class<T> messageType);

    void sendMessage(UnitMessage message);

    void setTimeMod(float timeMod);

    String toShortString();

    /**
     * Registered through removeListeners(), which is read-only, so this interface is only the
     * callback shape.
     */
    static interface RemoveListener {
        void onRemove(Unit unit);
    }
}
