// Stand-in for libGDX 0.9.6's MoveTo action: tweens the target's position to the given point.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class MoveTo extends TemporalAction {
	static final ActionResetingPool<MoveTo> pool = new ActionResetingPool<MoveTo>(4, 100) {
		@Override
		protected MoveTo newObject() {
			return new MoveTo();
		}
	};

	public static MoveTo $(float x, float y, float duration) {
		MoveTo action = pool.obtain();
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
		target.x = lerp(start1, end1, alpha);
		target.y = lerp(start2, end2, alpha);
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
