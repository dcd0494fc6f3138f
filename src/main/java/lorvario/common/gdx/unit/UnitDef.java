/*
 * Plain description of a unit's makeup: its id, component, controller and handler types,
 * ready-made controllers and handlers, apis, and listeners. Event listeners are mapped to arrays
 * of event classes.
 */
package lorvario.common.gdx.unit;

import java.util.List;
import java.util.Map;

import lorvario.util.lang.ReflectionXmlStringViewAdapter;

public class UnitDef extends ReflectionXmlStringViewAdapter {

    public List<TypedObject> apis;

    public List<Class<? extends UnitComponent>> componentTypes;

    public List<Class<? extends UnitController>> controllerTypes;

    public List<UnitController> controllers;

    public Map<UnitEventListener, Class<? extends UnitEvent>[]> eventListeners;

    public List<Class<? extends UnitMessageHandler<?>>> handlerTypes;

    public List<UnitMessageHandler<?>> handlers;

    public String id;

    public List<UnitMessageListener> messageListeners;
}
