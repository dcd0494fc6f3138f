package com.badlogic.gdx.scenes.scene2d.ui;

import java.util.List;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Layout;

/**
 * Lays out children in a single column, from top to bottom or bottom to top; the vertical twin of
 * FlowGroup.
 */
public class VerticalGroup extends WidgetGroup {
	private float prefWidth, prefHeight;
	private float spacing = 0;
	private boolean reverse;

	/**
	 * Creates a horizontally centered, no spacing, top to bottom column.
	 */
	public VerticalGroup(String newname) {
		super(newname);
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	@Override
	public void validate() {
		if (needsLayout()) computePrefSize();
		super.validate();
	}

	private void computePrefSize() {
		prefWidth = 0;
		prefHeight = 0;
		List<Actor> children = getActors();
		for (int i = 0, n = children.size(); i < n; i++) {
			Actor child = children.get(i);
			if (child instanceof Layout) {
				Layout layout = (Layout)child;
				prefHeight += layout.getPrefHeight();
				prefWidth = Math.max(prefWidth, layout.getPrefWidth());
			} else {
				prefHeight += child.height;
				prefWidth = Math.max(prefWidth, child.width);
			}
			if (i + 1 < n) prefHeight += spacing;
		}
	}

	@Override
	public void layout() {
		// Top to bottom starts at the top edge; reverse stacks up from the bottom edge.
		float height = this.height > 0 ? this.height : getPrefHeight();
		float width = this.width > 0 ? this.width : getPrefWidth();
		float y = reverse ? 0 : height;

		List<Actor> children = getActors();
		for (int i = 0, n = children.size(); i < n; i++) {
			Actor child = children.get(i);
			float cw, ch;
			if (child instanceof Layout) {
				Layout layout = (Layout)child;
				cw = layout.getPrefWidth();
				ch = layout.getPrefHeight();
			} else {
				cw = child.width;
				ch = child.height;
			}
			float cx = (width - cw) / 2f;
			if (!reverse) y -= ch;
			child.x = cx;
			child.y = y;
			child.width = cw;
			child.height = ch;
			if (child instanceof Layout) ((Layout)child).validate();
			y += reverse ? ch + spacing : -spacing;
		}
	}

	@Override
	public float getPrefWidth() {
		if (needsLayout()) computePrefSize();
		return prefWidth;
	}

	@Override
	public float getPrefHeight() {
		if (needsLayout()) computePrefSize();
		return prefHeight;
	}
}
