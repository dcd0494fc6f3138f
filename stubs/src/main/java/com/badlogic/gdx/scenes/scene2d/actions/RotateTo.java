// Stand-in for libGDX 0.9.6's RotateTo action: tweens the target's rotation to the given angle.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class RotateTo extends TemporalAction {
	static final ActionResetingPool<RotateTo> pool = new ActionResetingPool<RotateTo>(4, 100) {
		@Override
		protected RotateTo newObject() {
			return new RotateTo();
		}
	};

	public static RotateTo $(float rotation, float duration) {
		RotateTo action = pool.obtain();
		action.end1 = rotation;
		return action.time(duration);
	}

	@Override
	protected void begin() {
		start1 = target.rotation;
	}

	@Override
	protected void apply(float alpha) {
		target.rotation = lerp(start1, end1, alpha);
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
