// Stand-in for libGDX 0.9.6's scene2d.ui WidgetGroup: a group that knows its preferred size and lays out its
// children lazily (validate() runs layout() when invalidated or resized; draw() validates).
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Layout;

public abstract class WidgetGroup extends Group implements Layout {
	protected boolean needsLayout = true, fillParent;
	private float layoutWidth = -1, layoutHeight = -1;

	public WidgetGroup() {
		this(null);
	}

	public WidgetGroup(String name) {
		super(name);
	}

	public void setFillParent(boolean fillParent) {
		this.fillParent = fillParent;
	}

	public boolean needsLayout() {
		return needsLayout;
	}

	public void invalidate() {
		needsLayout = true;
	}

	public void invalidateHierarchy() {
		invalidate();
		if (parent instanceof Layout) ((Layout) parent).invalidateHierarchy();
	}

	@Override
	protected void childrenChanged() {
		invalidateHierarchy();
	}

	public void validate() {
		if (fillParent && parent != null) {
			width = parent.width;
			height = parent.height;
		}
		if (width != layoutWidth || height != layoutHeight) needsLayout = true;
		if (!needsLayout) return;
		needsLayout = false;
		layout();
		layoutWidth = width;
		layoutHeight = height;
	}

	public void layout() {
	}

	public void pack() {
		width = getPrefWidth();
		height = getPrefHeight();
		invalidate();
		validate();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		super.draw(batch, parentAlpha);
	}
}
