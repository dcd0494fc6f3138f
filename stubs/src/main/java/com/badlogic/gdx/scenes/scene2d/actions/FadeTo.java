// Stand-in for libGDX 0.9.6's FadeTo action: tweens the target's color alpha to a value.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class FadeTo extends TemporalAction {
	static final ActionResetingPool<FadeTo> pool = new ActionResetingPool<FadeTo>(4, 100) {
		@Override
		protected FadeTo newObject() {
			return new FadeTo();
		}
	};

	public static FadeTo $(float alpha, float duration) {
		FadeTo action = pool.obtain();
		action.end1 = alpha;
		return action.time(duration);
	}

	@Override
	protected void begin() {
		start1 = target.color.a;
	}

	@Override
	protected void apply(float alpha) {
		target.color.a = lerp(start1, end1, alpha);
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
