// Stand-in for libGDX 0.9.6's Repeat action: runs a fresh copy of its action the given number of times.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class Repeat extends CompositeAction {
	protected Action action, current;
	protected int times, count;

	public static Repeat $(Action action, int times) {
		Repeat repeat = new Repeat();
		repeat.action = action;
		repeat.times = times;
		return repeat;
	}

	@Override
	public void act(float delta) {
		while (!done) {
			if (count >= times) {
				end();
				return;
			}
			if (current == null) {
				current = copy(action);
				if (current == null) {
					count = times;
					continue;
				}
				current.setTarget(target);
			}
			if (!step(current, delta)) return;
			current = null;
			count++;
			delta = 0;
			if (count < times) return;
		}
	}

	@Override
	public Action copy() {
		return $(copy(action), times);
	}
}
