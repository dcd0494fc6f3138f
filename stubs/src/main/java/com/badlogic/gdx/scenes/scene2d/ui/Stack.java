// Stand-in for libGDX 0.9.6's scene2d.ui Stack: children laid over each other, each sized to the stack; its
// preferred size is the largest of theirs.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Layout;

public class Stack extends WidgetGroup {
	@Override
	public float getPrefWidth() {
		float width = 0;
		for (Actor child : children)
			width = Math.max(width, child instanceof Layout ? ((Layout) child).getPrefWidth() : child.width);
		return width;
	}

	@Override
	public float getPrefHeight() {
		float height = 0;
		for (Actor child : children)
			height = Math.max(height, child instanceof Layout ? ((Layout) child).getPrefHeight() : child.height);
		return height;
	}

	@Override
	public void layout() {
		for (Actor child : children) {
			child.x = 0;
			child.y = 0;
			child.width = width;
			child.height = height;
			if (child instanceof Layout) ((Layout) child).validate();
		}
	}
}
