// Stand-in for libGDX 0.9.6's Sequence action: runs its actions one after another; an action starts (gets the
// target) when the previous one ends, and actions that end at once run within the same act.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Sequence extends CompositeAction {
	protected Action[] actions;
	protected int index;

	public static Sequence $(Action... actions) {
		Sequence sequence = new Sequence();
		sequence.actions = actions.clone();
		return sequence;
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		index = 0;
		if (actions.length > 0 && actions[0] != null) actions[0].setTarget(actor);
	}

	@Override
	public void act(float delta) {
		while (!done && index < actions.length) {
			if (!step(actions[index], delta)) return;
			delta = 0;
			if (++index < actions.length && actions[index] != null) actions[index].setTarget(target);
		}
		if (!done) end();
	}

	@Override
	public Action copy() {
		Action[] copies = new Action[actions.length];
		for (int i = 0; i < actions.length; i++)
			copies[i] = copy(actions[i]);
		return $(copies);
	}
}
