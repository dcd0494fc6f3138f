/*
 * Base for pooled unit data such as components, events, messages and tasks, supplying type tests
 * and field copying. cast and is both test the runtime class with isAssignableFrom, so cast
 * returns this exactly when is returns true, and null otherwise. copyTo copies public fields
 * through ReflectHelper and returns the destination, which the subclasses' clone methods rely on.
 */
package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitData;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.ReflectionXmlStringViewAdapter;
import lorvario.util.reflect.ReflectHelper;

/**
 * Base class for unit components,events,messages
 * Can be managed and pooled
 */
@Bean(singleton = false)
public abstract class AbstractUnitData extends ReflectionXmlStringViewAdapter implements UnitData {
    /**
     * lock/unlock count
     */
    int locks;

    public AbstractUnitData() {
    }

    @Override
    public void assertState(Unit unit) {
    }

    @Override
    public <T extends UnitData> T cast(Class<T> c) {
        return !c.isAssignableFrom(getClass()) ? null : (T) this;
    }

    @Override
    public boolean is(Class<? extends UnitData> c) {
        return c.isAssignableFrom(getClass());
    }

    @Override
    public <T extends UnitData> T copyTo(T dst) {

        ReflectHelper.copyPublicFields(this, dst);
        return dst;
    }

    /**
     * Empty here; TaskImpl overrides it and calls super.reset() before clearing its own fields.
     */
    @Override
    public void reset() {
        /* deliberately left blank */
    }
}
