// Stand-in for libGDX 0.9.6's scene2d AnimationAction: an action that lasts a duration on one target.
package com.badlogic.gdx.scenes.scene2d;

public abstract class AnimationAction extends Action {
	protected float duration, invDuration, taken;
	protected boolean done;
	protected Actor target;

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void reset() {
		super.reset();
		taken = 0;
		done = false;
	}

	/** Advances the time and answers the fraction 0..1 reached; sets done at the end. */
	protected float createInterpolatedAlpha(float delta) {
		taken += delta;
		if (taken >= duration) {
			taken = duration;
			done = true;
			return 1;
		}
		return taken * invDuration;
	}
}
