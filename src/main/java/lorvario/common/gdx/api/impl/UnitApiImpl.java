/*
 * Wraps the injected UnitManager with a pause flag. update forwards frame time to the manager only
 * while not paused. togglePaused flips the flag and fires EVENT_PAUSE_TOGGLED. destroy clears all
 * units before the base destroy.
 */
package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.api.UnitApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.context.impl.annotations.Autowired;

public class UnitApiImpl extends AbstractApi implements UnitApi {

    boolean paused;

    @Autowired
    public UnitManager unitManager;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void destroy() {
        unitManager.clear();
        super.destroy();
    }

    @Override
    public UnitManager getUnitManager() {
        return unitManager;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void togglePaused() {
        paused = !paused;
        fireEvent(EVENT_PAUSE_TOGGLED);
    }

    @Override
    public void update(float tpf) {
        // While paused, units receive no time, so they stay frozen.
        if (!paused)
            unitManager.update(tpf);
    }

    @Override
    public Unit addUnit(Object def) {
        // The definition is passed as its toString() result, so a null def throws
        // NullPointerException.
        return getUnitManager().addUnit(def.toString());
    }
}
