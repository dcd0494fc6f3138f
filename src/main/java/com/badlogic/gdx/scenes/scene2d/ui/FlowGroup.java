package com.badlogic.gdx.scenes.scene2d.ui;

import java.util.List;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Layout;

/**
 * Lays out children in a single row, from left to right or right to left.
 *
 */
public class FlowGroup extends WidgetGroup {
	private int alignment;
	private float prefWidth, prefHeight;
	private float spacing = 0;
	private boolean reverse;
	/**
	 * When true, hidden children still take up space.
	 */
	private boolean invisibles = true;

	/**
	 * Creates an vertically centered, no spacing, left to right flow.
	 * newname - new name of group
	 */
	public FlowGroup(String newname) {
		super(newname);
	}
	
	/**
	 * Creates an vertically centered, no spacing, left to right flow.
	 */
	public FlowGroup() {
		this(null);
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	public void setHideInvisibles(boolean hideInvisibles) {
		invisibles = !hideInvisibles;
	}

	@Override
	public void validate() {
		// Sizes are recomputed before super.validate() so layout() reads fresh values.
		if (needsLayout()) computePrefSize();
		super.validate();
	}

	private void computePrefSize() {
		prefWidth = 0;
		prefHeight = 0;
		List<Actor> children = getActors();
		for (int i = 0, n = children.size(); i < n; i++) {
			Actor child = children.get(i);
			if (!invisibles && !child.visible) continue;
			if (child instanceof Layout) {
				Layout layout = (Layout)child;
				float w = layout.getPrefWidth();
				prefWidth += w;
				prefHeight = Math.max(prefHeight, layout.getPrefHeight());
				// a Label without pref width contributes its current width
				if (w == 0 && child instanceof Label) {
					prefWidth += child.width;
				} else {
					// Packing sets the child's size to its preferred size.
					layout.pack();
				}
			} else {
				prefWidth += child.width;
				prefHeight = Math.max(prefHeight, child.height);
			}

			if (i + 1 < n) prefWidth += spacing;
		}
	}

	@Override
	public void layout() {
		// Reverse starts past the right edge by one spacing, because each step subtracts spacing +
		// cw first. With width 100, spacing 5 and a child of 30, x goes 105 to 70.
		float x = reverse ? (width > 0 ? width : getMinWidth()) + spacing : 0;
		// Falls back to the minimum height while no height has been set.
		float height = this.height > 0 ? this.height : getMinHeight();

		List<Actor> children = getActors();
		for (int i = 0, n = children.size(); i < n; i++) {
			Actor child = children.get(i);
			if (!invisibles && !child.visible) continue;
			float cw, ch;
			if (child instanceof Layout) {
				Layout layout = (Layout)child;
				cw = layout.getPrefWidth();
				ch = layout.getPrefHeight();
				// child wider than the group gets the remaining width
				if (cw != 0 && cw > this.width) {
					cw = reverse ? x - spacing : width - x;
				}
			} else {
				cw = child.width;
				ch = child.height;
			}

			// alignment bits: 2 - top, 4 - bottom, otherwise centered
			float cy;
			if ((alignment & 2) != 0) {
				cy = height - ch;
			} else if ((alignment & 4) != 0) {
				cy = 0;
			} else {
				cy = (height - ch) / 2f;
			}

			if (reverse) x -= spacing + cw;
			child.x = x;
			child.y = cy;
			child.width = cw;
			child.height = ch;
			if (!reverse) x += spacing + cw;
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
