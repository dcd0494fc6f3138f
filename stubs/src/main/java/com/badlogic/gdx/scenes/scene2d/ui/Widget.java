// Stand-in for libGDX 0.9.6's scene2d.ui Widget: a leaf actor that knows its preferred size and lays itself out
// lazily (on validate, from draw) when invalidated or resized; with fill-parent it takes its parent's size.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Layout;

public abstract class Widget extends Actor implements Layout {
	protected boolean needsLayout = true, fillParent;
	private float layoutWidth = -1, layoutHeight = -1;

	public Widget() {
		this(null);
	}

	public Widget(String name) {
		super(name);
	}

	public void setFillParent(boolean fillParent) {
		this.fillParent = fillParent;
	}

	public void invalidate() {
		needsLayout = true;
	}

	public void invalidateHierarchy() {
		invalidate();
		if (parent instanceof Layout) ((Layout) parent).invalidateHierarchy();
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
	}

	@Override
	public Actor hit(float x, float y) {
		return x >= 0 && x < width && y >= 0 && y < height ? this : null;
	}
}
