// Stand-in helper for libGDX 0.9.6's timed actions (FadeIn, ScaleTo, MoveBy...): a pooled AnimationAction that
// reads its start values when it gets its target and tweens them linearly over the duration.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

abstract class TemporalAction extends AnimationAction {
	protected float start1, start2, end1, end2;

	/** Sets the duration; zero ends at the first act. */
	<A extends TemporalAction> A time(float duration) {
		this.duration = duration;
		invDuration = duration > 0 ? 1 / duration : 0;
		return (A) this;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		begin();
	}

	/** Reads the start values from the target. */
	protected abstract void begin();

	/** Applies the values at the fraction 0..1. */
	protected abstract void apply(float alpha);

	@Override
	public void act(float delta) {
		if (done) return;
		apply(duration > 0 ? createInterpolatedAlpha(delta) : 1);
		if (duration <= 0) done = true;
		if (done) callActionCompletedListener();
	}

	@Override
	public void finish() {
		super.finish();
		pool().free(this);
	}

	abstract ActionResetingPool pool();

	protected static float lerp(float from, float to, float alpha) {
		return from + (to - from) * alpha;
	}
}
