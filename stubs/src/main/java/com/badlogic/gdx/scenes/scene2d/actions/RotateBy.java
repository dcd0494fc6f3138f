// Stand-in for libGDX 0.9.6's RotateBy action: turns the target by the given angle.
package com.badlogic.gdx.scenes.scene2d.actions;

public class RotateBy extends TemporalAction {
	static final ActionResetingPool<RotateBy> pool = pool(RotateBy::new);

	public static RotateBy $(float rotation, float duration) {
		return obtain(pool, rotation, 0, duration);
	}

	@Override
	protected void begin() {
		start1 = target.rotation;
	}

	@Override
	protected void apply(float alpha) {
		target.rotation = start1 + end1 * alpha;
	}
}
