/*
 * Holds one scheduled piece of work: a runnable, a callable with its parameter, a message or an
 * event, along with its time, owning unit and manager. It is pooled data, so reset clears every
 * field for reuse.
 */
package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.Task;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitData;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitMessage;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class TaskImpl<P> extends AbstractUnitData implements Task {

    public Callable.CP<P> callable;

    public P callableParam;

    public UnitEvent event;

    public float time;

    public UnitMessage message;

    public Runnable runnable;

    public UnitImpl unit;

    public boolean aborted = false;

    UnitManagerImpl manager;

    @Override
    public void reset() {
        super.reset();
        time = 0;
        runnable = null;
        unit = null;
        aborted = false;
        callable = null;
        callableParam = null;

        // The message is reset before it goes back to the pool, while the event is pooled as it
        // stands.
        if (message != null) {
            message.reset();
            recycleData(message);
            message = null;
        }
        if (event != null) {
            recycleData(event);
            event = null;
        }

        // Cleared last because recycleData above returns the message and event through this
        // manager's poolPut.
        manager = null;

    }

    private void recycleData(UnitData data) {
        manager.poolPut(data);
    }

    @Override
    public float getTime() {
        return time;
    }

    @Override
    public <T extends UnitData> T clone(Unit unit) {
        // Tasks are not cloned; the call goes to LangHelper.throwNotAllowed.
        LangHelper.throwNotAllowed();
        return null;
    }

}
