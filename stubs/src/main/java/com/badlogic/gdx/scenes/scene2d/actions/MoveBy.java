// Stand-in for libGDX 0.9.6's MoveBy action: moves the target by the given offset.
package com.badlogic.gdx.scenes.scene2d.actions;

public class MoveBy extends TemporalAction {
	static final ActionResetingPool<MoveBy> pool = pool(MoveBy::new);

	public static MoveBy $(float x, float y, float duration) {
		return obtain(pool, x, y, duration);
	}

	@Override
	protected void begin() {
		start1 = target.x;
		start2 = target.y;
	}

	@Override
	protected void apply(float alpha) {
		target.x = start1 + end1 * alpha;
		target.y = start2 + end2 * alpha;
	}
}
