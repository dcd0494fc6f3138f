// Stand-in for libGDX 0.9.6's FadeOut action: tweens the target's color alpha to 0.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class FadeOut extends TemporalAction {
	static final ActionResetingPool<FadeOut> pool = new ActionResetingPool<FadeOut>(4, 100) {
		@Override
		protected FadeOut newObject() {
			return new FadeOut();
		}
	};

	public static FadeOut $(float duration) {
		FadeOut action = pool.obtain();
		
		return action.time(duration);
	}

	@Override
	protected void begin() {
		start1 = target.color.a;
	}

	@Override
	protected void apply(float alpha) {
		target.color.a = lerp(start1, 0, alpha);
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
