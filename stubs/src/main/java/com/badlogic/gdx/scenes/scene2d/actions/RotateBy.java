// Stand-in for libGDX 0.9.6's RotateBy action: turns the target by the given angle.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class RotateBy extends TemporalAction {
	static final ActionResetingPool<RotateBy> pool = new ActionResetingPool<RotateBy>(4, 100) {
		@Override
		protected RotateBy newObject() {
			return new RotateBy();
		}
	};

	public static RotateBy $(float rotation, float duration) {
		RotateBy action = pool.obtain();
		action.end1 = rotation;
		return action.time(duration);
	}

	@Override
	protected void begin() {
		start1 = target.rotation;
	}

	@Override
	protected void apply(float alpha) {
		target.rotation = start1 + end1 * alpha;
	}

	@Override
	public Action copy() {
		return $(end1, duration);
	}

	@Override
	ActionResetingPool pool() {
		return pool;
	}
}
