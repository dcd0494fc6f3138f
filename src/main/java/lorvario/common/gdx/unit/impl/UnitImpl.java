/*
 * Implements a game unit as a container of pooled components, controllers, message handlers and
 * listeners, and hands pooling, registration, scheduling, time and randomness to its
 * UnitManagerImpl. Components are held one per type. Messages are either dispatched at once by
 * sendMessage or queued by postMessage and drained in update2 before the controllers update. Each
 * pooled message carries a lock count that sending or posting raises and dispatching lowers, and
 * at zero the message goes back to the pool. Most methods assert the created flag, using
 * removalInfo as the failure text, and clearUnit with resetState returns the object to an empty
 * state.
 */
package lorvario.common.gdx.unit.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lorvario.common.gdx.unit.Task;
import lorvario.common.gdx.unit.TypedObject;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitComponent;
import lorvario.common.gdx.unit.UnitComponentListener;
import lorvario.common.gdx.unit.UnitController;
import lorvario.common.gdx.unit.UnitData;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.common.gdx.unit.UnitMessage;
import lorvario.common.gdx.unit.UnitMessageHandler;
import lorvario.common.gdx.unit.UnitMessageListener;
import lorvario.common.gdx.unit.event.NotificationEvent;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public final class UnitImpl extends XmlStringViewAdapter implements Unit {

	/**
	 * Listeners that receive every event passed to fireEvent; the event is recycled right after
	 * they all run.
	 */
	Registry<UnitEventListener> eventListeners = new RegistryImpl<UnitEventListener>();

	public String id;

	/**
	 * Transient, so it is left out of Java serialization.
	 */
	transient Log log = LogFactory.getLog(getClass());

	/**
	 * Becomes true once the manager has fully added the unit; sendMessage, fireEvent and remove
	 * assert it, and managed() reports it.
	 */
	boolean added;

	/**
	 * Keyed by component.getType(), so the unit holds at most one component per type; addComponent
	 * asserts this.
	 */
	Map<Class<? extends UnitComponent>, UnitComponent> components = new HashMap<Class<? extends UnitComponent>, UnitComponent>();

	Registry<UnitController> controllers = new RegistryImpl<UnitController>();

	/**
	 * Stays -1 until set from outside this class; resetState puts it back to -1.
	 */
	float timeCreated = -1;

	float timeAdded = -1;

	// on update, unit may use time modificator which differs from real world time 
	@Deprecated
	float timeModifier = 1;

	// indicates that time modifier was set and should be applied on next update
	@Deprecated
	boolean timeChanged;

	/**
	 * Exposed through removeListeners() and emptied by clearUnit; this class never calls these
	 * listeners itself.
	 */
	Registry<RemoveListener> removeListeners = new RegistryImpl<RemoveListener>();

	/**
	 * Maps a message class to the handlers for it. Dispatch looks up the message's exact runtime
	 * class, so a handler registered for a supertype gets no subclass messages.
	 */
	Map<Class, List> handlers = new HashMap<Class, List>();

	/**
	 * Queue of posted messages, each holding one lock, that update2 drains oldest first.
	 */
	LinkedList<UnitMessage> messages = new LinkedList<UnitMessage>();

	/**
	 * Gate for the assertions in almost every method; resetState clears it.
	 */
	boolean created;

	boolean removeScheduled;

	Registry<UnitComponentListener> componentListeners = new RegistryImpl<UnitComponentListener>();

	Registry<UnitMessageListener> messageListeners = new RegistryImpl<UnitMessageListener>();

	/**
	 * Owner that supplies pooling, registration, scheduling, time and random numbers; most methods
	 * delegate to it.
	 */
	UnitManagerImpl manager;

	/**
	 * Reference number of this unit; -1 means void (see isVoid), and both clearUnit and resetState
	 * restore it.
	 */
	int ref = -1;

	// keeps attached apis
	Map<Class<?>, Registry<?>> apiMap = new HashMap<Class<?>, Registry<?>>();

	/**
	 * Together with removeStackTrace, only read by removalInfo to explain a failed created
	 * assertion.
	 */
	float removeTime = -1;

	String removeStackTrace;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean is(String id) {
		// False when either id is null, so two units without ids never match.
		return this.id != null && id != null ? this.id.equals(id) : false;
	}

	private void logAdded(Object o) {
		log.debug("Added " + o + " to " + toShortString());
	}

	@Override
	public String toShortString() {
		return String.format("Unit{id=%s, ref=%s}", id, ref);
	}

	private void logRemoved(Object o) {
		log.debug("Removed " + o + " from " + toShortString());
	}

	/**
	 * Gets manager of this unit
	 */
	@Override
	public UnitManager getManager() {
		// Every assertion of this kind passes removalInfo as its message, so a failure reports
		// when and where the unit was removed.
		assert isCreated() : removalInfo();
		return manager;
	}

	// 
	// components
	//

	@Override
	public <T extends UnitComponent> T getComponent(Class<T> componentType) {
		// Plain map lookup that returns null if the type is absent; unlike get, it asserts neither
		// the created state nor the result.
		return (T) components.get(componentType);
	}

	@Override
	public <T extends UnitComponent> T get(Class<T> componentType) {
		assert isCreated() : removalInfo();
		T component = getComponent(componentType);
		assert component != null;
		return component;
	}

	/**
	 * A missing component is taken from the pool and added, and the component listeners are
	 * notified, the same as with addComponent.
	 */
	@Override
	public <T extends UnitComponent> T getOrCreate(Class<T> componentType) {
		assert isCreated() : removalInfo();
		T component = getComponent(componentType);
		if (component == null) {
			component = createComponent(componentType);
			addComponent(component);
		}
		return component;
	}

	@Override
	public boolean containsComponent(Class<? extends UnitComponent> componentType) {
		assert isCreated() : removalInfo();
		return components.containsKey(componentType);
	}

	@Override
	public void addComponent(UnitComponent component) {
		assert isCreated() : removalInfo();

		assert manager.isManaged(component);

		assert !components.containsValue(component);
		assert !components.containsKey(component.getType());

		// Order matters: the map entry exists before the manager registers the component and
		// before listeners run, so they can already find it through getComponent.
		components.put(component.getType(), component);

		if (log.isDebugEnabled())
			logAdded(component);

		manager.registerComponent(this, component);

		for (UnitComponentListener l : componentListeners)
			l.unitComponentAdded(this, component);
	}

	/**
	 * Adds auto created component.
	 */
	@Override
	public <T extends UnitComponent> T addComponent(Class<T> componentType) {
		assert isCreated() : removalInfo();

		T component = createComponent(componentType);
		addComponent(component);
		return component;
	}

	@Override
	public void removeComponent(Class<? extends UnitComponent> type) {
		// An absent type yields null, and the other overload then does nothing.
		removeComponent(getComponent(type));
	}

	@Override
	public void removeComponent(UnitComponent component) {
		if (component != null) {
			Class type = component.getType();

			assert component.equals(components.get(type));
			// The component leaves the map, the manager unregisters it and listeners are told, and
			// only then is it pooled, so listeners still see a live object.
			components.remove(type);

			manager.unregisterComponent(this, component, true);

			if (log.isDebugEnabled())
				logRemoved(component);

			for (UnitComponentListener l : componentListeners)
				l.unitComponentRemoved(this, component);

			recycleData(component);
		}
	}

	//
	// access to object pool
	//

	private void recycleData(UnitData data) {
		// Returns data to the manager's pool; the object must not be used afterwards.
		manager.poolPut(data);
	}

	private <T extends UnitData> T obtainData(Class<T> c) {
		return manager.poolGet(c);
	}

	//
	// controllers
	//

	@Override
	public boolean containsController(UnitController controller) {
		return controllers.contains(controller);
	}

	@Override
	public boolean containsController(Class<? extends UnitController> controllerType) {
		// Uses isAssignableFrom, so a subclass of the requested type also counts.
		for (int i = controllers.size() - 1; i >= 0; i--)
			if (controllerType.isAssignableFrom(controllers.get(i).getClass()))
				return true;
		return false;
	}

	/**
	 * @param controllerType
	 *            Creates and adds new controller.
	 * @return added (created) controller
	 */
	@Override
	public <T extends UnitController> T addController(Class<T> controllerType) {
		UnitController controller = manager.createController(controllerType);
		addController(controller);
		return (T) controller;
	}

	/**
	 * Adds given controller
	 */
	@Override
	public void addController(UnitController controller) {
		// A second add of the same instance only logs a warning and leaves the registry as it is.
		if (controllers.contains(controller)) // same controller is not added
												// to same unit twice
			log.warn("Controller already added " + controller);
		else {
			controllers.add(controller);

			if (log.isDebugEnabled())
				logAdded(controller);
		}
	}

	@Override
	public <T extends UnitController> T getController(Class<T> type) {
		UnitController ctrl = null;
		// Searches from the end, so the most recently added matching controller wins; for example
		// with controllers [A, B], both of the asked type, B is returned.
		for (int i = controllers.size() - 1; ctrl == null && i >= 0; i--) {
			UnitController c = controllers.get(i);
			if (type.isAssignableFrom(c.getClass()))
				ctrl = c;
		}
		// Absence is reported by throwing instead of returning null, so removeController(Class)
		// also throws for an unknown type.
		if (ctrl == null)
			throw new NullPointerException("No controller of type " + type);
		return (T) ctrl;
	}

	@Override
	public void removeController(Class<? extends UnitController> type) {
		removeController(getController(type));
	}

	@Override
	public void removeController(UnitController controller) {
		controllers.remove(controller);
		if (log.isDebugEnabled())
			logRemoved(controller);
	}

	@Override
	public <T extends UnitMessage> void addHandler(UnitMessageHandler<T> h) {
		List<UnitMessageHandler<T>> list = handlerList(h);
		list.add(h);
		if (log.isDebugEnabled())
			logAdded(h);
	}

	@Override
	public <T extends UnitMessageHandler<?>> T addHandler(Class<T> type) {
		// Gets the handler instance from the manager and registers it under that handler's message
		// type.
		T handler = manager.getHandler(type);
		addHandler((UnitMessageHandler) handler);
		return handler;
	}

	private <T extends UnitMessage> List<UnitMessageHandler<T>> handlerList(UnitMessageHandler<T> h) {
		// Creates the list for the handler's message type on first use (initial capacity 4) and
		// asserts the same handler is not added twice.
		List<UnitMessageHandler<T>> list = handlers.get(h.getMessageType());

		assert list == null || !list.contains(h);

		if (list == null) {
			list = new ArrayList<UnitMessageHandler<T>>(4);
			handlers.put(h.getMessageType(), list);
		}
		return list;
	}

	/**
	 * Gets internal list of message handlers.
	 */
	@Override
	public <T extends UnitMessage> List<UnitMessageHandler<T>> getMessageHandlers(Class<T> messageType) {
		assert isCreated() : removalInfo();
		// Returns the live list, or null when no handler was ever added for this exact class.
		return handlers.get(messageType);
	}

	@Override
	public <T extends UnitMessage> void removeHandler(UnitMessageHandler<T> h) {
		assert isCreated() : removalInfo();
		List<UnitMessageHandler<T>> list = handlers.get(h.getMessageType());
		assert list != null;
		assert list.contains(h);
		list.remove(h);

		if (log.isDebugEnabled())
			logRemoved(h);
	}

	@Override
	public boolean containsHandler(Class<? extends UnitMessage> messageClass) {
		assert isCreated() : removalInfo();
		List list = getMessageHandlers(messageClass);
		// A list left empty after removeHandler counts the same as no list.
		return list != null && !list.isEmpty();
	}

	@Override
	public boolean containsHandlerOfType(Class<? extends UnitMessageHandler<?>> handlerType) {
		assert isCreated() : removalInfo();
		for (List<UnitMessageHandler> list : handlers.values()) {
			for (UnitMessageHandler h : list)
				if (handlerType.isAssignableFrom(h.getClass()))
					return true;
		}
		return false;
	}

	@Override
	public <T extends UnitComponent> T createComponent(Class<T> componentType) {
		assert isCreated() : removalInfo();
		// Components come from the manager's pool, not from a constructor.
		T component = obtainData(componentType);
		return component;
	}

	@Override
	public <T extends UnitMessage> T createMessage(Class<T> messageType) {
		assert isCreated() : removalInfo();
		T message = obtainData(messageType);
		return message;
	}

	@Override
	public void sendMessage(UnitMessage message) {
		assert isCreated() : removalInfo();
		assert added : "Cannot send message to unit that is being added: " + this;
		assert manager.isManaged(message);

		if (log.isDebugEnabled())
			log.debug("sendMessage '" + message + "' to " + toShortString());

		// Takes a lock for the time of the dispatch; dispatchMessage releases it and recycles the
		// message when the count reaches zero.
		AbstractUnitData data = (AbstractUnitData) message;
		data.locks++;

		dispatchMessage(message);
	}

	private void dispatchMessage(UnitMessage message) {
		assert isCreated() : removalInfo();
		assert validateData(message);

		// Order of delivery: manager-wide message listeners, then this unit's message listeners,
		// then the handlers.
		manager.notifyMessageListeners(this, message);

		// The size is read once, so a listener added during this loop is not called for this
		// message.
		int size = messageListeners.size();
		for (int i = 0; i < size; i++) {
			UnitMessageListener messageListener = messageListeners.get(i);
			messageListener.unitMessageArrived(this, message);
		}

		List list = handlers.get(message.getClass());
		if (list != null) {
			size = list.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					UnitMessageHandler h = (UnitMessageHandler<?>) list.get(i);
					h.handleUnitMessage(this, message);
				}
				// If the message held no lock before it was sent or posted, the count goes from 0
				// to 1 and back to 0 here, and the message is pooled; an extra lock held elsewhere
				// keeps it alive.
				AbstractUnitData data = (AbstractUnitData) message;
				data.locks--;
				if (data.locks == 0)
					recycleData(message);
				assert data.locks >= 0;
				return;
			}
		}
		// Reached when no handler list exists or the list is empty, after the listeners have
		// already seen the message.
		throw new IllegalArgumentException("No handlers installed to handle message '" + message + "' for " + this);
	}

	private boolean validateData(UnitData data) {
		// Wrapped in a method returning true so that it can run inside an assert and is skipped
		// when assertions are off.
		data.assertState(this);
		return true;
	}

	/**
	 * Creates and sends message of given type
	 */
	@Override
	public <T extends UnitMessage> void sendMessage(Class<T> messageType) {
		assert isCreated() : removalInfo();

		T message = createMessage(messageType);
		sendMessage(message);
	}

	@Override
	public void postMessage(UnitMessage message) {
		assert isCreated() : removalInfo();

		// Checked when posting because a queued message with no handler would throw later, inside
		// update2.
		assert !LangHelper.isEmpty(handlers.get(message.getClass())) : "no handler for " + message.getClass();
		assert manager.isManaged(message);

		if (log.isDebugEnabled())
			log.debug("postMessage '" + message + "' to " + toShortString());

		AbstractUnitData data = (AbstractUnitData) message;
		data.locks++;

		// Not dispatched here; update2 removes it from the queue and dispatches it on the unit's
		// next update.
		messages.add(message);
	}

	/**
	 * Delayed message sending
	 */
	@Override
	public <T extends UnitMessage> T postMessage(Class<T> messageType) {
		assert isCreated() : removalInfo();
		T message = createMessage(messageType);
		assert message != null;
		postMessage(message);
		return message;
	}

	@Override
	public <T extends UnitMessage> boolean containsMessage(Class<T> messageType) {
		return findMessage(messageType) != null;
	}

	@Override
	public <T extends UnitMessage> T findMessage(Class<T> messageType) {
		T result = null;
		// Scans from the newest queued message back and returns the first whose class is the
		// requested type or a subtype, or null.
		for (int i = messages.size() - 1; i >= 0; i--)
			if (messageType.isAssignableFrom(messages.get(i).getClass())) {
				result = (T) messages.get(i);
				break;
			}
		return result;

	}

	// 
	// state representation
	//

	@Override
	public final String toString() {
		// Renders through XmlStringBuilder; xmlAttrs adds id and ref, and xmlContent adds
		// components, controllers, queued messages and handler lists as elements.
		return XmlStringBuilder.toString(this);
	}

	@Override
	public void xmlAttrs(XmlStringBuilder b) {
		b.attr("id", id);
		b.attr("ref", ref);
	}

	@Override
	public void xmlContent(XmlStringBuilder b) {
		b.elements(components.values(), "components");
		b.elements(controllers, "controllers");
		b.elements(messages, "messages");
		b.elements(handlers.values(), "handlers");
	}

	//
	// listeners
	//

	@Override
	public void addComponentListener(UnitComponentListener listener) {
		assert isCreated() : removalInfo();

		assert !componentListeners.contains(listener);
		componentListeners.add(listener);
	}

	@Override
	public void removeComponentListener(UnitComponentListener listener) {
		assert isCreated() : removalInfo();

		assert componentListeners.contains(listener);
		componentListeners.remove(listener);
	}

	@Override
	public boolean containsMessageListener(UnitMessageListener listener) {
		return messageListeners.contains(listener);
	}

	@Override
	public void addMessageListener(UnitMessageListener listener) {
		assert isCreated() : removalInfo();

		assert !messageListeners.contains(listener);
		messageListeners.add(listener);
	}

	@Override
	public void removeMessageListener(UnitMessageListener listener) {
		assert isCreated() : removalInfo();

		assert messageListeners.contains(listener);
		messageListeners.remove(listener);
	}

	//
	// events
	//

	@Override
	public void fireEvent(UnitEvent event) {
		assert isCreated() : removalInfo();
		assert added;
		assert manager.isManaged(event);

		// Listeners must not keep the event, because it is returned to the pool as soon as the
		// loop ends.
		for (UnitEventListener l : eventListeners)
			l.unitEvent(this, event);

		recycleData(event);
	}

	@Override
	public void fireEvent(Class<? extends UnitEvent> eventType) {
		assert isCreated() : removalInfo();
		fireEvent(obtainData(eventType));
	}

	@Override
	public <T extends UnitEvent> T createEvent(Class<T> type) {
		assert isCreated() : removalInfo();
		return obtainData(type);
	}

	@Override
	public boolean containsEventListener(UnitEventListener l) {
		return eventListeners.contains(l);
	}

	@Override
	public void addEventListener(UnitEventListener l) {
		assert isCreated() : removalInfo();
		eventListeners.add(l);
	}

	@Override
	public void removeEventListener(UnitEventListener l) {
		assert isCreated() : removalInfo();
		eventListeners.remove(l);
	}

	@Override
	public void removeEventListenerDelegate(UnitEventListener delegate) {
		assert isCreated() : removalInfo();
		// only the first matching delegate is removed
		int size = eventListeners.size();
		for (int i = 0; i < size; i++) {
			UnitEventListener listener = eventListeners.get(i);
			if (listener instanceof UnitEventListener.Filtered.Delegate) {
				UnitEventListener.Filtered.Delegate l = (UnitEventListener.Filtered.Delegate) listener;
				if (l.delegate == delegate) {
					eventListeners.remove(l);
					break;
				}
			}
		}
	}

	// processes queued messages, then updates controllers; stops as soon as unit is no longer created
	void update2(float dt) {
		// A modifier set by setTimeMod scales this update's dt: setTimeMod(0.5) followed by
		// update2(0.02) gives dt 0.01. Without a new call, the modifier goes back to 1.
		assert isCreated() : removalInfo();

		if (timeChanged) {
			dt *= timeModifier;
		} else {
			timeModifier = 1;
		}

		// Queued messages are dispatched one by one, including those posted by handlers meanwhile,
		// before any controller runs; messages posted by controllers wait for the next update
		// because the loop breaks after them.
		while (true) {
			if (messages.isEmpty()) {
				for (UnitController c : controllers) {
					c.update(this, dt);
					// A controller or handler may remove the unit; the method then returns at
					// once, skipping the rest and leaving timeChanged set.
					if (!isCreated())
						return;
				}
				break;
			}
			UnitMessage m = messages.remove(0);
			dispatchMessage(m);
			if (!isCreated())
				return;
		}
		timeChanged = false;
	}

	@Override
	public float getTime() {
		return manager.getTime();
	}

	void clearUnit() {

		// Empties the collections but leaves the flags and times to resetState.
		removeListeners.removeAll();
		eventListeners.removeAll();

		if (!components.isEmpty()) {
			// Components are pooled directly, with no unitComponentRemoved call to component
			// listeners.
			for (UnitComponent c : components.values())
				recycleData(c);
			components.clear();
		}

		controllers.removeAll();

		handlers.clear();

		if (!messages.isEmpty()) {
			for (UnitMessage message : messages) {
				AbstractUnitData data = (AbstractUnitData) message;
				// The lock count is forced to zero so that queued messages are pooled whatever
				// locks they still held.
				data.locks = 0;
				recycleData(message);
			}
			messages.clear();
		}

		componentListeners.removeAll();
		messageListeners.removeAll();

		apiMap.clear();

		ref = -1;
	}

	@Override
	public void remove() {
		assert isCreated() : removalInfo();
		assert added;
		// Removal itself is done by the manager; this method adds no cleanup of its own.
		manager.removeUnit(this);
	}

	String removalInfo() {
		return "Not created, removed on " + removeTime + ", stack=" + removeStackTrace
				+ "\r\n--------------------------------------------";
	}

	private boolean isCreated() {
		return created;
	}

	@Override
	public Collection<UnitComponent> getComponents() {
		assert isCreated() : removalInfo();
		// Live view of the component map, not a copy.
		return components.values();
	}

	@Override
	public float getTimeCreated() {
		return timeCreated;
	}

	@Override
	public void setTimeMod(float timeMod) {
		timeModifier = timeMod;
		// Only stored here; it takes effect and is cleared in the next update2.
		timeChanged = true;
	}

	@Override
	public float getTimeMod() {
		return timeModifier;
	}

	@Override
	public Task schedule(Runnable runnable, float time) {
		assert isCreated() : removalInfo();
		return manager.scheduleRunnable(runnable, time, this);
	}

	@Override
	public Task scheduleAfter(Runnable runnable, float dt) {
		assert isCreated() : removalInfo();
		// Turns the relative delay into absolute time: at time 10 with dt 2.5 the task runs at
		// 12.5.
		return manager.scheduleRunnable(runnable, getTime() + dt, this);
	}

	@Override
	public <P> Task schedule(Callable.CP<P> callable, P param, float time) {
		assert isCreated() : removalInfo();
		return manager.scheduleCallable(callable, param, time, this);
	}

	@Override
	public <P> Task scheduleAfter(Callable.CP<P> callable, P param, float dt) {
		assert isCreated() : removalInfo();
		return manager.scheduleCallable(callable, param, getTime() + dt, this);
	}

	@Override
	public void cancelTask(Task task) {
		assert isCreated() : removalInfo();
		manager.cancelTask(task);
	}

	@Override
	public int getFrame() {
		assert isCreated() : removalInfo();
		return manager.getFrame();
	}

	@Override
	public float getDt() {
		assert isCreated() : removalInfo();
		return manager.getDt();
	}

	@Override
	public int random(int max) {
		assert isCreated() : removalInfo();
		return manager.random(max);
	}

	@Override
	public float random(float max) {
		assert isCreated() : removalInfo();
		return manager.random(max);
	}

	@Override
	public float random() {
		assert isCreated() : removalInfo();
		return manager.random();
	}

	@Override
	public float random(float min, float max) {
		assert isCreated() : removalInfo();
		return manager.random(min, max);
	}

	@Override
	public <T extends UnitMessage> void scheduleMessage(Class<T> messageType, float delay) {
		assert isCreated() : removalInfo();
		manager.scheduleMessage(this, createMessage(messageType), delay);
	}

	@Override
	public <T extends UnitMessage> void scheduleMessage(T m, float delay) {
		assert isCreated() : removalInfo();
		manager.scheduleMessage(this, m, delay);
	}

	@Override
	public <T extends UnitMessage> int removeScheduledMessages(Class<T> messageType) {
		assert isCreated() : removalInfo();
		// A null event type limits the removal to scheduled messages of the given type;
		// removeScheduledEvents does the reverse.
		return manager.removeTasks(this, messageType, null);
	}

	@Override
	public <T extends UnitEvent> void scheduleEvent(Class<T> eventType, float delay) {
		assert isCreated() : removalInfo();
		manager.scheduleEvent(this, createEvent(eventType), delay);
	}

	@Override
	public <T extends UnitEvent> void scheduleEvent(T e, float delay) {
		assert isCreated() : removalInfo();
		manager.scheduleEvent(this, e, delay);
	}

	@Override
	public <T extends UnitEvent> int removeScheduledEvents(Class<T> eventType) {
		assert isCreated() : removalInfo();
		return manager.removeTasks(this, null, eventType);
	}

	@Override
	public int removeScheduledNotificationEvents(Object id) {
		assert isCreated() : removalInfo();
		// Matches scheduled NotificationEvents by the given id; removeNotificationEvents makes the
		// same call.
		return manager.removeTasks(this, null, NotificationEvent.class, id);
	}

	@Override
	public void scheduleNotificationEvent(Object id, float delay) {
		assert isCreated() : removalInfo();
		NotificationEvent e = createEvent(NotificationEvent.class);
		// The id tells notifications apart, so one can later be removed by id alone.
		e.id = id;
		scheduleEvent(e, delay);
	}

	@Override
	public int removeNotificationEvents(Object id) {
		assert isCreated() : removalInfo();
		return manager.removeTasks(this, null, NotificationEvent.class, id);
	}

	@Override
	public void fireNotificationEvent(Object id) {
		assert isCreated() : removalInfo();
		NotificationEvent e = createEvent(NotificationEvent.class);
		e.id = id;
		fireEvent(e);
	}

	@Override
	public void scheduleRemove() {
		assert isCreated() : removalInfo();
		// Only sets the flag; nothing in this class reads it.
		removeScheduled = true;
	}

	@Override
	public Task schedule(Callable.CP<Unit> callable, float time) {
		assert isCreated() : removalInfo();
		// Passes this unit as the callable's parameter.
		return schedule(callable, this, time);
	}

	@Override
	public Task scheduleAfter(Callable.CP<Unit> callable, float dt) {
		assert isCreated() : removalInfo();
		return scheduleAfter(callable, this, dt);
	}

	@Override
	public boolean isScheduled(Callable.CP<Unit> task) {
		assert isCreated() : removalInfo();
		return manager.isScheduled(task, this);
	}

	@Override
	public int getRef() {
		return ref;
	}

	@Override
	public Unit getUnit(int ref) {
		assert isCreated() : removalInfo();
		return manager.getUnit(ref);
	}

	@Override
	public Unit findUnit(int ref) {
		assert isCreated() : removalInfo();
		return manager.findUnit(ref);
	}

	void resetState() {
		// Resets flags, times and ref but not the collections, which clearUnit empties.
		ref = -1;
		timeChanged = false;
		timeModifier = 1;
		timeCreated = -1;
		created = false;
		timeAdded = -1;
		added = false;
		removeScheduled = false;
	}

	@Override
	public boolean isVoid() {
		return ref == -1;
	}

	@Override
	public boolean managed() {
		return added;
	}

	@Override
	public Registry<UnitController> controllers() {
		return controllers;
	}

	@Override
	public Registry<RemoveListener> removeListeners() {
		return removeListeners;
	}

	@Override
	public <T> void addApi(Class<T> type, T api) {
		// Creates a registry per API type on first use, so many objects can be attached under one
		// type.
		Registry<T> registry = (Registry<T>) apiMap.get(type);
		if (registry == null) {
			registry = new RegistryImpl<T>();
			apiMap.put(type, registry);
		}
		registry.add(api);
	}

	@Override
	public <T> void removeApi(Class<T> type, T api) {
		Registry<T> registry = (Registry<T>) apiMap.get(type);
		// Requires an earlier addApi for the same type, since otherwise the lookup gives null.
		registry.remove(api);
	}

	@Override
	public <T> Registry<T> getApis(Class<T> type) {
		// Returns null for a type that never had an API added.
		Registry<T> registry = (Registry<T>) apiMap.get(type);
		return registry;
	}

	public void addApi(TypedObject typedObject) {
		// Registers the object under the type it reports through getType().
		addApi(typedObject.getType(), typedObject);
	}
}
