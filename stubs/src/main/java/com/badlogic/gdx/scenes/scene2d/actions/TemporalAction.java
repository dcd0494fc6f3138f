// Stand-in helper for libGDX 0.9.6's timed actions (FadeIn, ScaleTo, MoveBy...): a pooled AnimationAction that
// reads its start values when it gets its target and tweens them linearly over the duration.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

import java.util.function.Supplier;

abstract class TemporalAction extends AnimationAction {
	protected float start1, start2, end1, end2;
	ActionResetingPool ownPool;

	/** A pool of one kind of action; each action goes back to its pool on finish. */
	static <A extends TemporalAction> ActionResetingPool<A> pool(Supplier<A> maker) {
		return new ActionResetingPool<A>(4, 100) {
			@Override
			protected A newObject() {
				A action = maker.get();
				action.ownPool = this;
				return action;
			}
		};
	}

	/** An action of the pool with the end values and the duration; zero ends at the first act. */
	static <A extends TemporalAction> A obtain(ActionResetingPool<A> pool, float end1, float end2, float duration) {
		A action = pool.obtain();
		action.end1 = end1;
		action.end2 = end2;
		action.duration = duration;
		action.invDuration = duration > 0 ? 1 / duration : 0;
		return action;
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
		ownPool.free(this);
	}

	@Override
	public Action copy() {
		return obtain(ownPool, end1, end2, duration);
	}

	protected static float lerp(float from, float to, float alpha) {
		return from + (to - from) * alpha;
	}
}
