package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitComponent;
import lorvario.common.gdx.unit.UnitController;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.LangHelper;

/**
 * Controller of one component type (the type argument); units without that component are skipped.
 * A bean (one per type), so subclasses get their fields autowired.
 */
@Bean
public abstract class ComponentAwareUnitController<T extends UnitComponent> implements UnitController {

    private Class<T> componentType;

    @SuppressWarnings("unchecked")
    @Override
    public void update(Unit unit, float dt) {
        if (componentType == null) {
            componentType = (Class<T>) LangHelper.getGenericType(this);
        }
        T component = unit.getComponent(componentType);
        if (component != null) {
            update(unit, dt, component);
        }
    }

    public abstract void update(Unit unit, float dt, T component);
}
