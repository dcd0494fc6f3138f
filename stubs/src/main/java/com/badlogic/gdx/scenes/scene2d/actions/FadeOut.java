// Stand-in for libGDX 0.9.6's FadeOut action: tweens the target's color alpha to 0.
package com.badlogic.gdx.scenes.scene2d.actions;

public class FadeOut extends FadeTo {
	static final ActionResetingPool<FadeOut> pool = pool(FadeOut::new);

	public static FadeOut $(float duration) {
		return obtain(pool, 0, 0, duration);
	}
}
