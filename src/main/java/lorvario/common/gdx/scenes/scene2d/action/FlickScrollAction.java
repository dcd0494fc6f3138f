package lorvario.common.gdx.scenes.scene2d.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;

/**
 * Scrolls the target FlickScrollPane from its current scroll percent to the given one, linearly
 * over the duration, and then tells the completion listener.
 */
public class FlickScrollAction extends AnimationAction {
	private static final ActionResetingPool<FlickScrollAction> pool = new ActionResetingPool<FlickScrollAction>(4, 100) {
		@Override
		protected FlickScrollAction newObject() {
			return new FlickScrollAction();
		}
	};

	protected boolean horizontal;

	protected float startPercent;

	protected float endPercent;

	/**
	 * @param horizontal scroll percent x, else y
	 * @param percent 0..1 of the scrollable range
	 */
	public static FlickScrollAction $(boolean horizontal, float percent, float duration) {
		FlickScrollAction action = pool.obtain();
		action.horizontal = horizontal;
		action.endPercent = percent;
		action.duration = duration;
		action.invDuration = 1 / duration;
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		this.target = actor;
		FlickScrollPane pane = (FlickScrollPane) actor;
		startPercent = horizontal ? pane.getScrollPercentX() : pane.getScrollPercentY();
	}

	@Override
	public void act(float delta) {
		if (done) {
			return;
		}
		taken += delta;
		if (taken >= duration) {
			taken = duration;
			done = true;
		}
		float percent = done ? endPercent : startPercent + (endPercent - startPercent) * taken * invDuration;
		FlickScrollPane pane = (FlickScrollPane) target;
		if (horizontal) {
			pane.setScrollPercentX(percent);
		} else {
			pane.setScrollPercentY(percent);
		}
		if (done) {
			callActionCompletedListener();
		}
	}

	@Override
	public void reset() {
		target = null;
		super.reset();
	}

	@Override
	public void finish() {
		// back to the pool; the instance must not be used after finish
		pool.free(this);
		super.finish();
	}

	@Override
	public Action copy() {
		return $(horizontal, endPercent, duration);
	}
}
