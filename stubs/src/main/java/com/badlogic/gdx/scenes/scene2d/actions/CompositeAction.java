// Stand-in helper for libGDX 0.9.6's composite actions (Sequence, Parallel, Delay, Repeat, Forever, Remove):
// holds the target and the done flag; a finished child is finished once and then left alone.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

abstract class CompositeAction extends Action {
	protected Actor target;
	protected boolean done;

	@Override
	public void setTarget(Actor actor) {
		target = actor;
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	/** Marks this done and tells the listener. */
	protected void end() {
		done = true;
		callActionCompletedListener();
	}

	/** Acts the child and finishes it when it is done; answers whether it is done. */
	static boolean step(Action child, float delta) {
		if (child == null) return true;
		child.act(delta);
		if (!child.isDone()) return false;
		child.finish();
		return true;
	}

	static Action copy(Action action) {
		return action == null ? null : action.copy();
	}
}
