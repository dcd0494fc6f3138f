// Stand-in for libGDX 0.9.6's ScaleTo action: tweens the target's scale to the given values.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ScaleTo extends TemporalAction {
	static final ActionResetingPool<ScaleTo> pool = new ActionResetingPool<ScaleTo>(4, 100) {
		@Override
		protected ScaleTo newObject() {
			return new ScaleTo();
		}
	};

	public static ScaleTo $(float scaleX, float scaleY, float duration) {
		ScaleTo action = pool.obtain();
		action.end1 = scaleX;
		action.end2 = scaleY;
		return action.time(duration);
	}

	@Override
	protected void begin() {
		start1 = target.scaleX;
		start2 = target.scaleY;
	}

	@Override
	protected void apply(float alpha) {
		target.scaleX = lerp(start1, end1, alpha);
		target.scaleY = lerp(start2, end2, alpha);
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
