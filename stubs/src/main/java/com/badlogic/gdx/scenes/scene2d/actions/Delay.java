// Stand-in for libGDX 0.9.6's Delay action: waits the duration, then (if given) runs its action to its end.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class Delay extends CompositeAction {
	protected Action action;
	protected float duration, taken;
	protected boolean started;

	public static Delay $(float duration) {
		return $(null, duration);
	}

	public static Delay $(Action action, float duration) {
		Delay delay = new Delay();
		delay.action = action;
		delay.duration = duration;
		return delay;
	}

	@Override
	public void act(float delta) {
		if (done) return;
		if (!started) {
			taken += delta;
			if (taken < duration) return;
			started = true;
			delta = taken - duration;
			if (action != null) action.setTarget(target);
		}
		if (step(action, delta)) end();
	}

	@Override
	public Action copy() {
		return $(copy(action), duration);
	}
}
