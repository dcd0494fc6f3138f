package lorvario.common.gdx.scenes.scene2d.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

import lorvario.util.lang.Callable;

/**
 * Calls the callable once with the target actor, then is done.
 */
public class CallableAction extends Action {
	private static final ActionResetingPool<CallableAction> pool = new ActionResetingPool<CallableAction>(4, 100) {
		@Override
		protected CallableAction newObject() {
			return new CallableAction();
		}
	};

	protected Callable.CRP<?, Actor> callable;

	protected Actor target;

	protected boolean called;

	public static CallableAction $(Callable.CRP<?, Actor> callable) {
		CallableAction action = pool.obtain();
		action.callable = callable;
		return action;
	}

	@Override
	public void reset() {
		super.reset();
		callable = null;
		target = null;
		called = false;
	}

	@Override
	public void setTarget(Actor actor) {
		this.target = actor;
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public void act(float delta) {
		if (!called) {
			// called is set first, so isDone is already true inside the callable and the listener
			called = true;
			callable.call(target);
			callActionCompletedListener();
		}
	}

	@Override
	public boolean isDone() {
		return called;
	}

	@Override
	public void finish() {
		// back to the pool; the instance must not be used after finish
		pool.free(this);
		super.finish();
	}

	@Override
	public Action copy() {
		return $(callable);
	}
}
