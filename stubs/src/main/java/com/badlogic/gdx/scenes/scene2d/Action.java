// Stand-in for libGDX 0.9.6's scene2d Action: something an actor runs over time until it is done; the actor
// calls finish() once after isDone(), and a completion listener is told once when it ends.
package com.badlogic.gdx.scenes.scene2d;

public abstract class Action {
	protected OnActionCompleted listener;

	public abstract void setTarget(Actor actor);

	public abstract Actor getTarget();

	public abstract void act(float delta);

	public abstract boolean isDone();

	public abstract Action copy();

	/** Tells the listener once, however often it is called. */
	public void finish() {
		callActionCompletedListener();
	}

	public void reset() {
		listener = null;
	}

	public Action setCompletionListener(OnActionCompleted listener) {
		this.listener = listener;
		return this;
	}

	public void callActionCompletedListener() {
		OnActionCompleted l = listener;
		listener = null;
		if (l != null) l.completed(this);
	}
}
