// Stand-in for libGDX 0.9.6's FadeIn action: tweens the target's color alpha to 1.
package com.badlogic.gdx.scenes.scene2d.actions;

public class FadeIn extends FadeTo {
	static final ActionResetingPool<FadeIn> pool = pool(FadeIn::new);

	public static FadeIn $(float duration) {
		return obtain(pool, 1, 0, duration);
	}
}
