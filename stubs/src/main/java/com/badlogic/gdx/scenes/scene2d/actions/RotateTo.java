// Stand-in for libGDX 0.9.6's RotateTo action: tweens the target's rotation to the given angle.
package com.badlogic.gdx.scenes.scene2d.actions;

public class RotateTo extends TemporalAction {
	static final ActionResetingPool<RotateTo> pool = pool(RotateTo::new);

	public static RotateTo $(float rotation, float duration) {
		return obtain(pool, rotation, 0, duration);
	}

	@Override
	protected void begin() {
		start1 = target.rotation;
	}

	@Override
	protected void apply(float alpha) {
		target.rotation = lerp(start1, end1, alpha);
	}
}
