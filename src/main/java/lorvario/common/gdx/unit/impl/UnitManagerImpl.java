/*
 * Keeps a pooled registry of units, advances a simulation clock and runs time-ordered tasks on
 * each update. doUpdate adds dt to the clock, then runs the due tasks from a list kept sorted by
 * time. It then updates units and removes those flagged removeScheduled. Tasks created while an
 * update runs are parked in scheduledTasks and merged at the start of the next update. New units
 * come from a pool through createUnitImpl, which gives each a ref, applies a UnitDef and runs
 * initializers. The registry listener installed by init keeps unitRefMap, the per-component unit
 * lists and the listener notifications in step with adds and removes.
 */
package lorvario.common.gdx.unit.impl;

import com.esotericsoftware.kryo.util.IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lorvario.common.gdx.unit.Task;
import lorvario.common.gdx.unit.TypedObject;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitComponent;
import lorvario.common.gdx.unit.UnitComponentListener;
import lorvario.common.gdx.unit.UnitController;
import lorvario.common.gdx.unit.UnitData;
import lorvario.common.gdx.unit.UnitDef;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.common.gdx.unit.UnitInitializer;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.common.gdx.unit.UnitManagerEvent;
import lorvario.common.gdx.unit.UnitManagerEventListener;
import lorvario.common.gdx.unit.UnitManagerListener;
import lorvario.common.gdx.unit.UnitMessage;
import lorvario.common.gdx.unit.UnitMessageHandler;
import lorvario.common.gdx.unit.UnitMessageListener;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.pool.PoolManager;
import lorvario.util.lang.pool.impl.PoolImpl;
import lorvario.util.lang.pool.impl.PoolManagerImpl;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.time.TimeLog;

public class UnitManagerImpl extends GenericBean implements UnitManager {

    /**
     * createController calls this factory without a null check, so it must be set before a
     * controller is created by class.
     */
    public Callable.CRP<UnitController, Class<? extends UnitController>> controllerFactory;

    /**
     * The dt of the latest update call, returned by getDt.
     */
    float dt;

    /**
     * Number of completed updates; incremented at the end of doUpdate.
     */
    int frame;

    /**
     * getHandler calls this factory without a null check and casts its result to the requested
     * type.
     */
    public Callable.CRP<UnitMessageHandler<?>, Class<? extends UnitMessageHandler<?>>> handlerFactory;

    /**
     * Next ref to hand out. It is reset to 0 when it reaches Integer.MAX_VALUE, so refs stay
     * unique only until the counter wraps.
     */
    int refCounter;

    /**
     * Simulation clock: the sum of every dt passed to update. Task times are absolute values on
     * this clock.
     */
    float time;

    /**
     * Maps a unit id to its definition. When null, or when it returns null, no definition is
     * applied to the new unit.
     */
    Callable.CRP<UnitDef, String> unitDefFactory;

    /**
     * True while doUpdate runs. It sends new tasks to scheduledTasks, and assertions use it to
     * forbid re-entrant updates and clears.
     */
    boolean updating;

    transient Log log = LogFactory.getLog(getClass());

    Registry<UnitManagerListener> listeners = new RegistryImpl<UnitManagerListener>();

    Registry<UnitImpl> units = new RegistryImpl<UnitImpl>();

    /**
     * Built lazily, per component type, by getUnits(Class). Once a type has a list,
     * registerComponent and unregisterComponent keep it current; types never queried have no
     * entry.
     */
    Map<Class<? extends UnitComponent>, List<Unit>> componentUnitsMap = new HashMap<Class<? extends UnitComponent>, List<Unit>>();
    /**
     * Supplies recycled UnitImpl instances to createUnitImpl.
     */
    PoolImpl<UnitImpl> unitPool = new PoolImpl<UnitImpl>(new Callable.CR<UnitImpl>() {
        @Override
        public UnitImpl call() {
            return createUnit();
        }

        public UnitImpl createUnit() {
            return new UnitImpl();
        }
    });

    /**
     * Shared pool keyed by class for unit data, tasks and manager events; poolGet, poolPut,
     * createEvent and recycleTask all go through it.
     */
    public PoolManager unitDataPoolManager = new PoolManagerImpl();
    /**
     * Shared generator behind every random method; setRandomSeed makes their sequence repeatable.
     */
    public Random random = new Random();
    Registry<UnitManagerEventListener> eventListeners = new RegistryImpl<UnitManagerEventListener>();
    List<UnitComponentListener> componentListeners = new ArrayList<UnitComponentListener>();
    List<UnitMessageListener> messageListeners = new ArrayList<UnitMessageListener>();

    // sorted by task time
    LinkedList<TaskImpl<?>> tasks = new LinkedList<TaskImpl<?>>();

    /**
     * Run on each new unit after its definition is applied and before the initializers passed by
     * the caller.
     */
    Registry<UnitInitializer> initializers = new RegistryImpl<UnitInitializer>();

    /**
     * Ref-to-unit index filled in onAfterAdd and cleared in onAfterRemove; findUnit(int) reads
     * only this map.
     */
    private IntMap<Unit> unitRefMap = new IntMap<Unit>();

    /**
     * Tasks created while updating. They join the sorted list only at the start of the next
     * doUpdate, so a task added during an update never runs in that same update, even if its time
     * is already due.
     */
    private final List<TaskImpl<?>> scheduledTasks = new LinkedList<TaskImpl<?>>();

    public Callable.CRP<UnitDef, String> getUnitDefFactory() {
        return unitDefFactory;
    }

    public void setUnitDefFactory(Callable.CRP<UnitDef, String> unitDefFactory) {
        this.unitDefFactory = unitDefFactory;
    }

    /**
     * Installs the single registry listener that keeps the indexes and notifications in step, then
     * links the unit pool to the registry. Without it unitRefMap is never filled, so findUnit(int)
     * finds nothing.
     */
    @Override
    public void init() {
        //just one global listener
        units.addListener(new Registry.Listener.Adapter<UnitImpl>() {
            public void afterAdd(Registry<UnitImpl> registry, UnitImpl impl) {
                onAfterAdd(registry, impl);
            }

            public void afterRemove(Registry<UnitImpl> registry, UnitImpl impl) {
                onAfterRemove(registry, impl);
            }

            public void beforeAdd(Registry<UnitImpl> registry, UnitImpl impl) {
                onBeforeAdd(registry, impl);
            }

            public void beforeRemove(Registry<UnitImpl> registry, UnitImpl impl) {
                onBeforeRemove(registry, impl);
            }

            // Stamps the add time before the unit becomes visible in the registry.
            public void onBeforeAdd(Registry<UnitImpl> registry, UnitImpl impl) {
                impl.timeAdded = UnitManagerImpl.this.getTime();
                impl.added = true;
            }

            public void onAfterAdd(Registry<UnitImpl> registry, UnitImpl impl) {
                // a listener may remove the unit, stop notifying once its ref changed
                int ref = impl.getRef();
                // The ref is indexed before any listener runs, so listeners can already look up
                // the new unit by ref.
                unitRefMap.put(ref, impl);

                for (UnitManagerListener l : UnitManagerImpl.this.listeners) {
                    if (impl.getRef() == ref) {
                        l.unitManagerUnitAdded(UnitManagerImpl.this, impl);
                    }
                }
            }

            // Runs while the unit is still registered, so remove listeners and manager listeners
            // still see it fully set up.
            public void onBeforeRemove(Registry<UnitImpl> registry, UnitImpl impl) {
                // markRemoveTime always returns true, so it runs only when assertions are enabled.
                // It records the removal time and stack trace for debugging.
                assert markRemoveTime(impl);
                if (!impl.removeListeners.isEmpty()) {
                    for (Unit.RemoveListener l : impl.removeListeners) {
                        l.onRemove(impl);
                    }
                }
                for (UnitManagerListener l : UnitManagerImpl.this.listeners) {
                    l.unitManagerUnitRemoved(UnitManagerImpl.this, impl);
                }
            }

            // Drops the ref entry first so findUnit no longer returns the unit, then detaches the
            // unit from the component lists and from tasks.
            public void onAfterRemove(Registry<UnitImpl> registry, UnitImpl impl) {
                unitRefMap.remove(impl.getRef());
                cleanupUnit(impl);
            }

            private void cleanupUnit(UnitImpl impl) {
                for (UnitComponent c : impl.components.values()) {
                    // Passes false, so component listeners are not told about components that
                    // leave with a removed unit; only the per-type unit lists are updated.
                    unregisterComponent(impl, c, false);
                }
                //untrack..
                if (!tasks.isEmpty()) {
                    for (TaskImpl<?> task : tasks) {
                        if (task.unit == impl || task.callableParam == impl) {
                            task.aborted = true;
                        }
                    }
                }
                if (!scheduledTasks.isEmpty()) {
                    for (TaskImpl<?> task : scheduledTasks) {
                        if (task.unit == impl || task.callableParam == impl) {
                            task.aborted = true;
                        }
                    }
                }
                // The unit is cleared last, after the ref map and tasks no longer point to it.
                impl.clearUnit();
                impl.resetState();
            }
        });
        Pool.RegistryAdapter.create(units, unitPool);
    }

    /**
     * Releases units, listeners, initializers and tasks through clear.
     */
    @Override
    public void destroy() {
        clear();
    }

    @Override
    public void update(float dt) {
        doUpdate(dt, null);
    }

    /**
     * Only units contained in updateUnits are updated. Tasks still run, and units flagged for
     * removal are removed whether or not they are in the list.
     */
    @Override
    public void update(List<Unit> updateUnits, float dt) {
        doUpdate(dt, updateUnits);
    }

    /**
     * Moves the tasks queued during the previous update into the sorted list, then empties the
     * holding list.
     */
    private void runScheduledTasks() {
        if (!scheduledTasks.isEmpty()) {
            for (TaskImpl<?> scheduledTask : scheduledTasks) {
                insertSortedTask(scheduledTask);
            }
            scheduledTasks.clear();
        }
    }

    void doUpdate(float dt, List<Unit> updateUnits) {
        // recursive call prohibited
        // use task to schedule action at next update instead
        assert !updating;
        updating = true;

        // The clock moves forward before tasks run, so every task due at or before the new time
        // runs now. For example, at time 1.0 with dt 0.5, a task at 1.5 runs in this call and one
        // at 1.6 waits.
        float updateTime = this.time;
        this.dt = dt;
        updateTime = updateTime + dt;
        this.time = updateTime;

        // run tasks
        {
            runScheduledTasks();
            while (!tasks.isEmpty()) {
                TaskImpl task = tasks.getFirst();
                if (task.time <= updateTime) {
                    tasks.removeFirst();
                    // Aborted tasks are still taken off the list and pooled; they are just not
                    // run.
                    if (!task.aborted) {
                        runTask(task);
                    }
                    // After this the object behind any Task handle a caller still holds is back in
                    // the pool and may be reused.
                    task.reset();
                    poolPut(task);
                } else {
                    // invariant: time of first task is always less than all others
                    // so we can break, if first task is not processed..
                    break;
                }
            }
        }

        //update units
        for (UnitImpl unit : units) {
            // Deferred removal: a unit flagged removeScheduled leaves the registry here instead of
            // being updated.
            if (unit.removeScheduled) {
                units.remove(unit);
            } else if (updateUnits == null || updateUnits.contains(unit)) {
                unit.update2(dt);
            }
        }

        frame++;
        updating = false;
        // Checked only with assertions enabled: every component's state is checked, and every live
        // task points to a registered unit.
        assert checkUnitStates();
    }

    /**
     * Runs every payload that is set, in the order runnable, callable, message, event. Message and
     * event tasks call into task.unit, so they need a non-null unit.
     */
    private <P> void runTask(TaskImpl<P> task) {
        assert task.unit == null || units.contains(task.unit);
        if (task.runnable != null) {
            task.runnable.run();
        }
        if (task.callable != null) {
            task.callable.call(task.callableParam);
        }
        if (task.message != null) {
            task.unit.sendMessage(task.message);
            // The message and event fields are cleared after delivery, before the task is reset
            // and pooled.
            task.message = null;
        }
        if (task.event != null) {
            task.unit.fireEvent(task.event);
            task.event = null;
        }
    }

    /**
     * Builds a unit in this order: definition, then the manager's initializers (which get the def,
     * possibly null), then the caller's initializers. For refs, a counter of 5 gives ref 5 and
     * leaves 6. Integer.MAX_VALUE itself is never assigned, because the counter is reset to 0 as
     * soon as it reaches that value.
     */
    UnitImpl createUnitImpl(String id, Callable.CP<Unit>... initializers) {
        UnitImpl u = unitPool.get();
        // A pooled instance may still carry removal data from its previous use, so that data is
        // cleared here.
        u.removeTime = 0;
        u.removeStackTrace = null;
        // increment ref count so we get unique ref id for every unit
        u.id = id;
        u.ref = refCounter++;
        //check overflow
        if (refCounter == Integer.MAX_VALUE)
            refCounter = 0;

        u.manager = this;
        u.timeCreated = getTime();
        u.created = true;
        // The definition's id is overwritten with the requested id before the definition is
        // applied.
        UnitDef def = unitDefFactory == null ? null : unitDefFactory.call(id);
        if (def != null) {
            def.id = id;
            // apply default unit definition
            applyUnitDef(u, id, def);
        }

        // apply initializers
        for (UnitInitializer initializer : this.initializers) {
            initializer.initializeUnit(u, def);
        }

        // This is null when called through addUnit(String).
        if (initializers != null) {
            // apply initializers by client code
            for (Callable.CP<Unit> cp : initializers) {
                cp.call(u);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Created unit: " + u.toShortString());
        }
        return u;
    }

    /**
     * Returns null if the unit's ref no longer matches after registration. onAfterAdd uses the
     * same check to detect a unit removed while it was being added.
     */
    @Override
    public Unit addUnit(String id, Callable.CP<Unit>... initializers) {
        if (TimeLog.enabled()) TimeLog.begin("addUnit:" + id);
        UnitImpl u = createUnitImpl(id, initializers);
        int ref = u.getRef();
        units.add(u);
        //it may fail..
        if (TimeLog.enabled()) TimeLog.end();
        return u.getRef() != ref ? null : u;
    }

    @Override
    public Unit addUnit(String id) {
        // The cast picks the varargs overload with a null array, which createUnitImpl tolerates.
        return addUnit(id, (Callable.CP<Unit>[]) null);
    }

    // add unit data
    private void applyUnitDef(UnitImpl u, String id, UnitDef def) {
        // Applies the definition in a fixed order: components, then controller instances, then
        // controller types, handler instances, handler types, event listeners, message listeners
        // and APIs. Every section is optional and skipped when null.
        List<Class<? extends UnitComponent>> componentTypes = def.componentTypes;
        int n;
        if (componentTypes != null) {
            n = componentTypes.size();
            for (int i = 0; i < n; i++) {
                u.addComponent(componentTypes.get(i));
            }
        }

        List<UnitController> controllers = def.controllers;
        if (controllers != null) {
            n = controllers.size();
            for (int i = 0; i < n; i++) {
                u.addController(controllers.get(i));
            }
        }

        if (def.controllerTypes != null) {
            n = def.controllerTypes.size();
            for (int i = 0; i < n; i++) {
                u.addController(def.controllerTypes.get(i));
            }
        }

        List<UnitMessageHandler<?>> handlers = def.handlers;
        if (handlers != null) {
            n = handlers.size();
            for (int i = 0; i < n; i++) {
                u.addHandler(handlers.get(i));
            }
        }

        if (def.handlerTypes != null) {
            n = def.handlerTypes.size();
            for (int i = 0; i < n; i++) {
                u.addHandler(def.handlerTypes.get(i));
            }
        }

        Map<UnitEventListener, Class<? extends UnitEvent>[]> eventListeners = def.eventListeners;
        if (eventListeners != null) {
            for (UnitEventListener l : eventListeners.keySet()) {
                Class<? extends UnitEvent>[] eventTypes = eventListeners.get(l);
                // A listener with no event types receives every event; otherwise it is wrapped in
                // a delegate filtered to those types.
                if (LangHelper.isEmpty(eventTypes)) {
                    u.addEventListener(l);
                } else {
                    u.addEventListener(new UnitEventListener.Filtered.Delegate(l, eventTypes));
                }
            }
        }

        List<UnitMessageListener> messageListeners = def.messageListeners;
        if (messageListeners != null) {
            n = messageListeners.size();
            for (int i = 0; i < n; i++) {
                u.addMessageListener(messageListeners.get(i));
            }
        }

        List<TypedObject> apis = def.apis;
        if (apis != null) {
            n = apis.size();
            for (int i = 0; i < n; i++) {
                u.addApi(apis.get(i));
            }
        }
    }

    /**
     * The cast means only units created by a UnitImpl-based manager can be passed in.
     */
    @Override
    public void removeUnit(Unit u) {
        units.remove((UnitImpl) u);
    }

    /**
     * Returns true so it can be called inside an assert and cost nothing when assertions are off.
     */
    private boolean markRemoveTime(UnitImpl impl) {
        impl.removeTime = getTime();
        impl.removeStackTrace = StringHelper.getStackTrace();
        return true;
    }

    /**
     * Meant to run only inside assert: it checks the state of every AbstractUnitComponent, then
     * checks tasks, and always returns true.
     */
    private boolean checkUnitStates() {
        for (Unit u : units) {
            for (UnitComponent c : ((UnitImpl) u).components.values()) {
                if (c instanceof AbstractUnitComponent) {
                    AbstractUnitComponent abstractUnitComponent = (AbstractUnitComponent) c;
                    abstractUnitComponent.assertState(u);
                }
            }
        }

        for (TaskImpl<?> t : tasks) {
            // Aborted tasks may still point to units that have already been removed.
            assert t.aborted || t.unit == null || units().contains(t.unit);
        }
        return true;
    }

    @Override
    public Iterable<? extends Unit> getUnits() {
        return units;
    }

    /**
     * The first call for a type scans all units and caches the list. Later calls return that same
     * live list, which registerComponent and unregisterComponent keep current, so callers see
     * later changes.
     */
    @Override
    public List<Unit> getUnits(Class<? extends UnitComponent> componentType) {
        List<Unit> list = componentUnitsMap.get(componentType);
        if (list == null) {
            componentUnitsMap.put(componentType, list = new ArrayList<Unit>());
            for (Unit u : units) {
                if (u.containsComponent(componentType)) {
                    list.add(u);
                }
            }
        }
        return list;
    }


    /**
     * Only assertions reject a missing ref; with them disabled this returns null just like
     * findUnit.
     */
    @Override
    public Unit getUnit(int ref) {
        Unit u = findUnit(ref);
        assert u != null : "Unit not found by ref " + ref;
        return u;
    }

    @Override
    public Unit findUnit(int ref) {
        return unitRefMap.get(ref);
    }

    @Override
    public boolean containsUnit(int ref) {
        return findUnit(ref) != null;
    }

    /**
     * Duplicate and missing listeners are caught only by assertions.
     */
    @Override
    public void addListener(UnitManagerListener l) {
        assert !listeners.contains(l);
        listeners.add(l);
    }

    @Override
    public void removeListener(UnitManagerListener l) {
        assert listeners.contains(l);
        listeners.remove(l);
    }

    @Override
    public boolean containsListener(UnitManagerListener l) {
        return listeners.contains(l);
    }

    <T extends UnitController> T createController(Class<T> type) {
        return (T) controllerFactory.call(type);
    }

    /**
     * Each call goes through handlerFactory; the result is cast unchecked to the requested type.
     */
    public <T extends UnitMessageHandler<?>> T getHandler(Class<T> type) {
        return (T) handlerFactory.call(type);
    }

    @Override
    public float getTime() {
        return time;
    }

    /**
     * Adds the unit only to a list that getUnits has already built, then notifies component
     * listeners in registration order.
     */
    void registerComponent(UnitImpl u, UnitComponent c) {
        //add to units map of this component
        List<Unit> list = componentUnitsMap.get(c.getType());
        if (list != null) {
            assert !list.contains(u);
            list.add(u);
        }
        for (int i = 0, n = componentListeners.size(); i < n; i++) {
            UnitComponentListener l = componentListeners.get(i);
            l.unitComponentAdded(u, c);
        }
    }

    /**
     * callListeners is false when the whole unit is being removed; the per-type list is updated
     * either way.
     */
    void unregisterComponent(UnitImpl u, UnitComponent c, boolean callListeners) {
        List<Unit> list = componentUnitsMap.get(c.getType());
        if (list != null) {
            list.remove(u);
        }

        if (callListeners) {
            for (int i = 0, n = componentListeners.size(); i < n; i++) {
                UnitComponentListener l = componentListeners.get(i);
                l.unitComponentRemoved(u, c);
            }
        }
    }

    @Override
    public void addEventListener(UnitManagerEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public void removeEventListener(UnitManagerEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Events come from the shared pool and go back to it in fireEvent.
     */
    @Override
    public <T extends UnitManagerEvent> T createEvent(Class<T> eventType) {
        return unitDataPoolManager.get(eventType);
    }

    @Override
    public <T extends UnitManagerEvent> void fireEvent(Class<T> eventType) {
        UnitManagerEvent e = createEvent(eventType);
        fireEvent(e);
    }

    /**
     * After every listener has run, the event is reset and returned to the pool, so listeners must
     * not keep a reference to it.
     */
    @Override
    public void fireEvent(UnitManagerEvent e) {
        for (UnitManagerEventListener l : eventListeners) {
            l.unitManagerEvent(this, e);
        }
        e.reset();
        unitDataPoolManager.put(e);
    }

    /**
     * Units are removed first, while the manager listeners are still registered, and tasks are
     * cleared last.
     */
    @Override
    public void clear() {
        assert !updating;
        clearUnits();
        listeners.removeAll();
        eventListeners.removeAll();
        messageListeners.clear();
        componentListeners.clear();
        initializers.removeAll();
        clearTasks();
    }

    @Override
    public void clearUnits() {
        assert !updating;
        units.removeAll();
    }

    /**
     * Only AbstractUnitData with no locks may be pooled, a rule checked by assertion. The data is
     * reset before it goes back.
     */
    @Override
    public void poolPut(UnitData object) {
        assert object instanceof AbstractUnitData;
        AbstractUnitData data = (AbstractUnitData) object;

        assert data.locks == 0;
        data.reset();

        unitDataPoolManager.put(data);
    }

    @Override
    public <T extends UnitData> T poolGet(Class<T> type) {
        assert UnitData.class.isAssignableFrom(type);
        return unitDataPoolManager.get(type);
    }

    @Override
    public boolean containsUnit(Unit u) {
        return units.contains((UnitImpl) u);
    }

    @Override
    public void addComponentListener(UnitComponentListener l) {
        assert !componentListeners.contains(l);
        componentListeners.add(l);
    }

    @Override
    public void removeComponentListener(UnitComponentListener l) {
        assert componentListeners.contains(l);
        componentListeners.remove(l);
    }

    @Override
    public void addMessageListener(UnitMessageListener l) {
        assert !messageListeners.contains(l);
        messageListeners.add(l);
    }

    @Override
    public void removeMessageListener(UnitMessageListener l) {
        assert messageListeners.contains(l);
        messageListeners.remove(l);
    }

    /**
     * Notifies the message listeners in the order they were added.
     */
    void notifyMessageListeners(UnitImpl unit, UnitMessage msg) {
        for (UnitMessageListener l : messageListeners) {
            l.unitMessageArrived(unit, msg);
        }
    }

    /**
     * time is absolute and, by assertion, no earlier than the current clock. The task is pooled,
     * and unit links it to a unit, so removing that unit aborts it.
     */
    Task scheduleRunnable(Runnable runnable, float time, UnitImpl unit) {
        assert time >= this.time;
        TaskImpl task = poolGet(TaskImpl.class);
        task.runnable = runnable;
        task.time = time;
        task.unit = unit;
        return enqueueTask(task);
    }

    <P> Task scheduleCallable(Callable.CP<P> callable, P param, float time, UnitImpl unit) {
        assert time >= this.time;
        TaskImpl task = poolGet(TaskImpl.class);
        task.callable = callable;
        task.callableParam = param;
        task.time = time;
        task.unit = unit;
        return enqueueTask(task);
    }

    /**
     * Matches by identity on both the callable and its parameter, in both lists. Aborted tasks
     * still count as scheduled.
     */
    public <P> boolean isScheduled(Callable.CP<P> callable, P param) {
        //find in queued tasks
        for (int i = tasks.size() - 1; i >= 0; i--) {
            TaskImpl t = tasks.get(i);
            if (callable == t.callable && param == t.callableParam) {
                return true;
            }
        }
        //find in tasks scheduled during update
        for (int i = scheduledTasks.size() - 1; i >= 0; i--) {
            TaskImpl t = scheduledTasks.get(i);
            if (callable == t.callable && param == t.callableParam) {
                return true;
            }
        }
        return false;
    }

    /**
     * While updating, the task waits in scheduledTasks until the next update; otherwise it is
     * inserted into the sorted list at once. Either way the caller receives the same object.
     */
    private Task enqueueTask(TaskImpl<?> task) {
        Task result = task;
        task.manager = this;

        assert task.time >= time;
        //if task scheduled during update loop - add it to the scheduledTasks list
        if (updating) {
            scheduledTasks.add(task);
        } else {
            result = insertSortedTask(task);
        }
        return result;
    }

    /**
     * Inserts before the first task whose time is strictly greater, so tasks with equal times run
     * in the order they were added. For example, with times [1,2,2,3], a new task at 2 lands at
     * index 3, just before the 3.
     */
    private Task insertSortedTask(TaskImpl<?> task) {
        boolean added = false;
        if (!tasks.isEmpty()) {
            int index = 0;
            for (TaskImpl<?> t : tasks) {
                index++;
                if (t.time > task.time) {
                    tasks.add(index - 1, task);
                    added = true;
                    break;
                }
            }
            if (!added) {
                tasks.add(task);
            }
        } else {
            tasks.add(task);
        }
        return task;
    }

    @Override
    public Task schedule(Runnable runnable, float time) {
        return scheduleRunnable(runnable, time, null);
    }

    @Override
    public Task scheduleAfter(Runnable runnable, float dt) {
        return scheduleRunnable(runnable, this.time + dt, null);
    }

    @Override
    public <P> Task schedule(Callable.CP<P> callable, P param, float time) {
        return scheduleCallable(callable, param, time, null);
    }

    @Override
    public <P> Task scheduleAfter(Callable.CP<P> callable, P param, float dt) {
        return scheduleCallable(callable, param, this.time + dt, null);
    }

    /**
     * Removes the task from both lists and returns it to the pool; the handle must not be used
     * afterwards.
     */
    @Override
    public void cancelTask(Task task) {
        assert containsTask(task);
        tasks.remove(task);
        scheduledTasks.remove(task);
        TaskImpl t = (TaskImpl) task;
        t.reset();
        poolPut(t);
    }

    @Override
    public boolean containsTask(Task task) {
        return tasks.contains(task)
                || scheduledTasks.contains(task);
    }

    @Override
    public void clearTasks() {
        clearTaskList(tasks);
        clearTaskList(scheduledTasks);
    }

    /**
     * Each task is reset and pooled before the list is emptied.
     */
    private void clearTaskList(List<TaskImpl<?>> taskList) {
        for (TaskImpl<?> t : taskList) {
            t.reset();
            poolPut(t);
        }
        taskList.clear();
    }

    @Override
    public int getFrame() {
        return frame;
    }

    @Override
    public float getDt() {
        return dt;
    }

    @Override
    public int random(int max) {
        return random.nextInt(max);
    }

    @Override
    public float random(float max) {
        return random.nextFloat() * max;
    }

    @Override
    public float random() {
        return random.nextFloat();
    }

    @Override
    public long randomLong() {
        return random.nextLong();
    }

    @Override
    public float random(float min, float max) {
        return min < max ? random(max - min) + min : random(min - max) + max;
    }

    @Override
    public void setRandomSeed(long seed) {
        random.setSeed(seed);
    }

    <T extends UnitMessage> void scheduleMessage(UnitImpl unit, T msg, float delay) {
        // The time is relative: current clock plus delay.
        TaskImpl task = poolGet(TaskImpl.class);
        task.message = msg;
        task.time = time + delay;
        task.unit = unit;
        enqueueTask(task);
    }


    <T extends UnitEvent> void scheduleEvent(UnitImpl unit, T event, float delay) {
        // Like scheduleMessage, but the task carries an event that runTask fires on the unit.
        TaskImpl task = poolGet(TaskImpl.class);
        task.event = event;
        task.time = time + delay;
        task.unit = unit;
        enqueueTask(task);
    }

    <M extends UnitMessage, E extends UnitEvent> int removeTasks(UnitImpl u, Class<M> messageType, Class<E> eventType, Object notification) {
        // Total of the tasks removed from both the sorted list and the holding list.
        int removed = 0;
        removed += removeMatchingTasks(tasks, u, messageType, eventType, notification);
        removed += removeMatchingTasks(scheduledTasks, u, messageType, eventType, notification);
        return removed;
    }

    /**
     * A null filter matches every task; a non-null filter must match. For example, passing a unit
     * and a message type removes only message tasks of that type aimed at that unit. The list is
     * walked backwards so removing by index never skips an element.
     */
    private <M extends UnitMessage, E extends UnitEvent> int removeMatchingTasks(List<TaskImpl<?>> list, UnitImpl u, Class<M> messageType, Class<E> eventType, Object notification) {
        int removed = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            TaskImpl t = list.get(i);
            boolean b = true;
            if (u != null) {
                b &= t.unit == u;
            }
            if (messageType != null) {
                b &= t.message != null && t.message.is(messageType);
            }
            if (eventType != null) {
                b &= t.event != null && t.event.is(eventType);
            }
            // The notification filter applies only to event tasks; a task without an event passes
            // it.
            if (b && notification != null) {
                if (t.event != null) {
                    b &= t.event.isNotificationEvent(notification);
                }
            }
            if (b) {
                list.remove(i);
                recycleTask(t);
                removed++;
            }
        }
        return removed;
    }

    <M extends UnitMessage, E extends UnitEvent> int removeTasks(UnitImpl u, Class<M> messageType, Class<E> eventType) {
        return removeTasks(u, messageType, eventType, null);
    }

    /**
     * Returns the task straight to the pool manager, without poolPut's locks assertion.
     */
    private void recycleTask(TaskImpl<?> task) {
        task.reset();
        unitDataPoolManager.put(task);
    }

    /**
     * Asks the shared pool manager whether it manages the object.
     */
    boolean isManaged(Object o) {
        return unitDataPoolManager.managed(o);
    }

    @Override
    public void removeUnits(String id) {
        for (UnitImpl unit : units) {
            // Compares with equals, so a unit whose id is null would throw here.
            if (unit.getId().equals(id))
                removeUnit(unit);
        }
    }

    @Override
    public Registry<UnitInitializer> initializers() {
        return initializers;
    }

    @Override
    public Registry<UnitManagerListener> listeners() {
        return listeners;
    }

    @Override
    public Registry<UnitManagerEventListener> eventListeners() {
        return eventListeners;
    }

    /**
     * The same registry object viewed through a wider type, so adds and removes made through it
     * fire the same registry listener.
     */
    @Override
    public Registry<Unit> units() {
        return (Registry<Unit>) (Object) units;
    }

    @Override
    public Unit findUnit(String unitId) {
        // Scans from the last index to the first and returns the first match it finds, the one
        // with the highest index.
        for (int i = units.size() - 1; i >= 0; i--) {
            UnitImpl unit = units.get(i);
            if (unit.getId().equals(unitId))
                return unit;
        }
        return null;
    }
}
