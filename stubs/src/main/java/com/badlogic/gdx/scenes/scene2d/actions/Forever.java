// Stand-in for libGDX 0.9.6's Forever action: runs fresh copies of its action one after another and never ends
// (until the actor's actions are cleared).
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class Forever extends CompositeAction {
	protected Action action, current;

	public static Forever $(Action action) {
		Forever forever = new Forever();
		forever.action = action;
		return forever;
	}

	@Override
	public void act(float delta) {
		if (current == null) {
			current = copy(action);
			if (current == null) return;
			current.setTarget(target);
		}
		if (step(current, delta)) current = null;
	}

	@Override
	public Action copy() {
		return $(copy(action));
	}
}
