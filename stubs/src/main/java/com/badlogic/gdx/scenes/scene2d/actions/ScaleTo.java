// Stand-in for libGDX 0.9.6's ScaleTo action: tweens the target's scale to the given values.
package com.badlogic.gdx.scenes.scene2d.actions;

public class ScaleTo extends TemporalAction {
	static final ActionResetingPool<ScaleTo> pool = pool(ScaleTo::new);

	public static ScaleTo $(float scaleX, float scaleY, float duration) {
		return obtain(pool, scaleX, scaleY, duration);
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
}
