/*
 * Pooled animation that makes an actor visible and grows it from scale 0 to 1.1 over the first 5/6
 * of the duration, then shrinks it back to 1. Instances come from $ and go back to the pool
 * through reset, which also clears the target. For example, a duration of 0.6 gives mHigh 0.5, so
 * the scale peaks at 1.1 at 0.5 s and ends at 1 at 0.6 s.
 */
package lorvario.common.gdx.scenes.scene2d.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.util.math.CalcUtils;

/**
 * Динамическое появление актора: увеличивается в размере чуть больше исходного и возвращается к исходному
 */
public class AppearanceAction extends AnimationAction {
	private static final ActionResetingPool<AppearanceAction> pool = new ActionResetingPool<AppearanceAction>(4, 100) {
		@Override
		protected AppearanceAction newObject() {
			return new AppearanceAction();
		}
	};

	private float mHigh;

	public static AppearanceAction $(float duration) {
		AppearanceAction action = pool.obtain();
		action.duration = duration;
		// The duration must be non-zero, or invDuration becomes infinite.
		action.invDuration = 1/duration;
		action.mHigh = duration/6*5; // из них 5/6 - высшая точка масштабирования
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		this.target = actor;

		if (target instanceof Button) {
			Button btn = (Button) target;
			// The Button's transform flag is switched on here so that its scale is applied while
			// it draws.
			btn.transform = true;
		}

		// Centring the origin makes the actor grow and shrink around its middle instead of its
		// corner.
		target.originX = target.width * .5f;
		target.originY = target.height * .5f;
	}

	@Override
	public void reset() {
		target = null;
		super.reset();
	}

	@Override
	public void act(float delta) {
		taken += delta;
		// Setting this on every frame means an actor that was hidden before the action shows up as
		// soon as the action runs.
		target.visible = true;

		if (taken >= duration) {
			taken = duration;
			done = true;
		}

		if (done) {
			// On completion the scale snaps to exactly 1, so rounding in the last remap step
			// cannot leave the actor slightly off size.
			target.scaleX = target.scaleY = 1;
			finish();
		} else {
			if (taken > mHigh) {
				target.scaleX = target.scaleY = CalcUtils.remap(taken - mHigh, 0, duration - mHigh, 1.1f, 1f);
			} else {
				target.scaleX = target.scaleY = CalcUtils.remap(taken, 0, mHigh, 0, 1.1f);
			}
		}
	}

	@Override
	public Action copy() {
		return null;
	}
}
