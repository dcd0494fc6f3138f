// Stand-in for libGDX 0.9.6's Parallel action: runs its actions together and ends when all have ended.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Parallel extends CompositeAction {
	protected Action[] actions;
	protected boolean[] finished;

	public static Parallel $(Action... actions) {
		Parallel parallel = new Parallel();
		parallel.actions = actions.clone();
		parallel.finished = new boolean[actions.length];
		return parallel;
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		for (Action action : actions)
			if (action != null) action.setTarget(actor);
	}

	@Override
	public void act(float delta) {
		if (done) return;
		boolean all = true;
		for (int i = 0; i < actions.length; i++) {
			if (!finished[i]) finished[i] = step(actions[i], delta);
			all &= finished[i];
		}
		if (all) end();
	}

	@Override
	public Action copy() {
		Action[] copies = new Action[actions.length];
		for (int i = 0; i < actions.length; i++)
			copies[i] = copy(actions[i]);
		return $(copies);
	}
}
