package lorvario.common.gdx.unit;

import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.registry.Registry;

/**
 * Works with units like a queue (FIFO) monitoring also timeMod and/or frame
 * Updates all managed units and dispatches their events
 * Handles any communications between units:
 * 1) Event dispatching
 * 2) Messaging
 * 3) Initialization
 */
public interface UnitManager {

    void addComponentListener(UnitComponentListener listener);

    void addEventListener(UnitManagerEventListener listener);

    void addListener(UnitManagerListener listener);

    void addMessageListener(UnitMessageListener listener);

    /**
     * Adds unit to tail of the queue
     */
    Unit addUnit(String id);

    /**
     * Adds unit to tail of the queue with callable-initializers
     */
    Unit addUnit(String id, Callable.CP<Unit>... init);

    void cancelTask(Task task);

    /**
     * Removes all units, listeners, initializers and scheduled tasks, resets timeMod
     */
    void clear();

    /**
     * Drops tasks only. clear() also removes units, listeners and initializers, and resets
     * timeMod.
     */
    void clearTasks();

    /**
     * Narrower than clear(), which also removes tasks, listeners and initializers, and resets
     * timeMod.
     */
    void clearUnits();

    boolean containsListener(UnitManagerListener listener);

    boolean containsTask(Task task);

    boolean containsUnit(Unit unit);

    /**
     * Lookup by the value returned from Unit.getRef.
     */
    boolean containsUnit(int unitRef);

    <T extends UnitManagerEvent> T createEvent(Class<T> eventType);

    Registry<UnitManagerEventListener> eventListeners();

    /**
     * Same ref key as containsUnit(int).
     */
    Unit findUnit(int unitRef);

    Unit findUnit(String id);

    <T extends UnitManagerEvent> void fireEvent(Class<T> eventType);

    void fireEvent(UnitManagerEvent event);

    float getDt();

    int getFrame();

    float getTime();

    Unit getUnit(int unitRef);

    Iterable<? extends Unit> getUnits();

    List<Unit> getUnits(Class<? extends UnitComponent> componentType);

    /**
     * Initializers applied to units this manager adds.
     */
    Registry<UnitInitializer> initializers();

    Registry<UnitManagerListener> listeners();

    /**
     * Get instance of data-class from the pool
     * Be sure to never stick holding this data
     */
    @Deprecated
    <T extends UnitData> T poolGet(Class<T> type);

    /**
     * Put instance of data-class to the pool
     */
    @Deprecated
    void poolPut(UnitData obj);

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
     * Part of the same random source as the random() methods and setRandomSeed.
     */
    long randomLong();

    void removeComponentListener(UnitComponentListener listener);

    void removeEventListener(UnitManagerEventListener listener);

    void removeListener(UnitManagerListener listener);

    void removeMessageListener(UnitMessageListener listener);

    /**
     * Removes unit from the queue or schedules removing if it's locked
     */
    void removeUnit(Unit unit);

    /**
     * Removes all units with given tag
     */
    void removeUnits(String id);

    /**
     * The returned Task can be passed to cancelTask or checked with containsTask.
     */
    Task schedule(Runnable listener, float t);

    <P extends Object> Task schedule(Callable.CP<P> listener, P param, float t);

    /**
     * The task time is the current time plus t, as in Unit.scheduleAfter.
     */
    Task scheduleAfter(Runnable listener, float t);

    <P extends Object> Task scheduleAfter(Callable.CP<P> listener, P param, float t);

    void setRandomSeed(long seed);

    /**
     * Returns read-only registry of units
     */
    Registry<Unit> units();

    /**
     * Updates units and tasks timewise
     */
    void update(float dt);

    /**
     * Updates given units timewise
     */
    @Deprecated
    void update(List<Unit> units, float dt);
}
