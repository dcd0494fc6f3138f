// Stand-in for libGDX 0.9.6's MoveTo action: tweens the target's position to the given point.
package com.badlogic.gdx.scenes.scene2d.actions;

public class MoveTo extends TemporalAction {
	static final ActionResetingPool<MoveTo> pool = pool(MoveTo::new);

	public static MoveTo $(float x, float y, float duration) {
		return obtain(pool, x, y, duration);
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
}
