package lorvario.common.gdx.scenes.scene2d.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

/**
 * Runs the runnable once, then is done.
 */
public class RunnableAction extends Action {
	private static final ActionResetingPool<RunnableAction> pool = new ActionResetingPool<RunnableAction>(4, 100) {
		@Override
		protected RunnableAction newObject() {
			return new RunnableAction();
		}
	};

	protected Runnable runnable;

	protected Actor target;

	protected boolean ran;

	public static RunnableAction $(Runnable runnable) {
		RunnableAction action = pool.obtain();
		action.runnable = runnable;
		return action;
	}

	@Override
	public void reset() {
		super.reset();
		runnable = null;
		target = null;
		ran = false;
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
		if (!ran) {
			ran = true;
			runnable.run();
			callActionCompletedListener();
		}
	}

	@Override
	public boolean isDone() {
		return ran;
	}

	@Override
	public void finish() {
		// back to the pool; the instance must not be used after finish
		pool.free(this);
		super.finish();
	}

	@Override
	public Action copy() {
		return $(runnable);
	}
}
