/*
 * Base for unit components. It reports the runtime class as the component type, and clones by
 * having the target unit create a component of that class and copying this one's fields into it.
 */
package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitComponent;
import lorvario.common.gdx.unit.UnitData;

public abstract class AbstractUnitComponent extends AbstractUnitData implements UnitComponent {


    @Override
    public Class<? extends UnitComponent> getType() {
        return (Class<? extends UnitComponent>) getClass();
    }

    @Override
    public <T extends UnitData> T clone(Unit unit) {
        return (T) copyTo(unit.createComponent((Class) getClass()));
    }

}
