// Stand-in for libGDX 0.9.6's MoveBy action: moves the target by the given offset.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class MoveBy extends TemporalAction {
	static final ActionResetingPool<MoveBy> pool = new ActionResetingPool<MoveBy>(4, 100) {
		@Override
		protected MoveBy newObject() {
			return new MoveBy();
		}
	};

	public static MoveBy $(float x, float y, float duration) {
		MoveBy action = pool.obtain();
		action.end1 = x;
		action.end2 = y;
		return action.time(duration);
	}

	@Override
	protected void begin() {
		start1 = target.x;
		start2 = target.y;
	}

	@Override
	protected void apply(float alpha) {
		target.x = start1 + end1 * alpha;
		target.y = start2 + end2 * alpha;
	}

	@Override
	public Action copy() {
		return $(end1, end2, duration);
	}

	@Override
	ActionResetingPool pool() {
		return pool;
	}
}
