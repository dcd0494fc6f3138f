// Stand-in for libGDX 0.9.6's Remove action: marks its target to be removed (through the overridable
// markToRemove), which its parent does after the target's act, and ends at once.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class Remove extends CompositeAction {
	public static Remove $() {
		return new Remove();
	}

	@Override
	public void act(float delta) {
		if (done) return;
		target.markToRemove(true);
		end();
	}

	@Override
	public Action copy() {
		return $();
	}
}
