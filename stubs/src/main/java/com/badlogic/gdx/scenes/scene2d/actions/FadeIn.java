// Stand-in for libGDX 0.9.6's FadeIn action: tweens the target's color alpha to 1.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class FadeIn extends TemporalAction {
	static final ActionResetingPool<FadeIn> pool = new ActionResetingPool<FadeIn>(4, 100) {
		@Override
		protected FadeIn newObject() {
			return new FadeIn();
		}
	};

	public static FadeIn $(float duration) {
		FadeIn action = pool.obtain();
		
		return action.time(duration);
	}

	@Override
	protected void begin() {
		start1 = target.color.a;
	}

	@Override
	protected void apply(float alpha) {
		target.color.a = lerp(start1, 1, alpha);
	}

	@Override
	public Action copy() {
		return $(duration);
	}

	@Override
	ActionResetingPool pool() {
		return pool;
	}
}
