// Stand-in for libGDX 0.9.6's FadeTo action: tweens the target's color alpha to a value.
package com.badlogic.gdx.scenes.scene2d.actions;

public class FadeTo extends TemporalAction {
	static final ActionResetingPool<FadeTo> pool = pool(FadeTo::new);

	public static FadeTo $(float alpha, float duration) {
		return obtain(pool, alpha, 0, duration);
	}

	@Override
	protected void begin() {
		start1 = target.color.a;
	}

	@Override
	protected void apply(float alpha) {
		target.color.a = lerp(start1, end1, alpha);
	}
}
