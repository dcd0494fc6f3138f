// Stand-in for libGDX 0.9.6's scene2d.ui FlickScrollPane: shows part of its widget (its one child) and scrolls
// it by moving it: a drag scrolls (and flings on release, unless the fling time is 0), a touch without a drag
// goes on to the widget's children.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Layout;

public class FlickScrollPane extends WidgetGroup {
	private Actor widget;
	private float amountX, amountY, velocityX, velocityY, flingTimer, flingTime = 1;
	private boolean disableX, disableY, overscroll = true, dragging, childTouched;
	private float downX, downY, lastX, lastY;
	private static final float TAP_SQUARE = 14;

	public FlickScrollPane() {
		this(null, null);
	}

	public FlickScrollPane(Actor widget, String name) {
		super(name);
		setWidget(widget);
	}

	/** Replaces the widget; the old one leaves the pane (not through removeActor). */
	public void setWidget(Actor widget) {
		if (this.widget != null && this.widget.parent == this) removeActorInternal(this.widget);
		this.widget = widget;
		if (widget != null) addActor(widget);
		invalidate();
	}

	public Actor getWidget() {
		return widget;
	}

	private float maxX() {
		return widget == null ? 0 : Math.max(0, widget.width - width);
	}

	private float maxY() {
		return widget == null ? 0 : Math.max(0, widget.height - height);
	}

	@Override
	public void layout() {
		if (widget instanceof Layout) {
			Layout layout = (Layout) widget;
			widget.width = Math.max(width, layout.getPrefWidth());
			widget.height = Math.max(height, layout.getPrefHeight());
			layout.validate();
		}
		place();
	}

	/** Puts the widget where the scroll amounts say (x 0 is the left edge, y 0 the top edge). */
	private void place() {
		amountX = Math.max(0, Math.min(maxX(), amountX));
		amountY = Math.max(0, Math.min(maxY(), amountY));
		if (widget == null) return;
		widget.x = -amountX;
		widget.y = -(maxY() - amountY);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (flingTimer > 0) {
			float alpha = flingTimer / flingTime;
			if (!disableX) amountX -= velocityX * alpha * delta;
			if (!disableY) amountY += velocityY * alpha * delta;
			flingTimer -= delta;
			place();
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (pointer != 0 || x < 0 || x >= width || y < 0 || y >= height) return false;
		flingTimer = 0;
		dragging = false;
		downX = lastX = x;
		downY = lastY = y;
		childTouched = super.touchDown(x, y, pointer);
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		if (pointer != 0) return;
		if (!dragging && Math.abs(x - downX) < TAP_SQUARE && Math.abs(y - downY) < TAP_SQUARE) return;
		if (!dragging && childTouched) {
			// the touch becomes a scroll: the child gets its up outside itself, so it does not click
			super.touchUp(-Float.MAX_VALUE, -Float.MAX_VALUE, pointer);
			childTouched = false;
		}
		dragging = true;
		float dx = x - lastX, dy = y - lastY;
		velocityX = dx * 10;
		velocityY = dy * 10;
		if (!disableX) amountX -= dx;
		if (!disableY) amountY += dy;
		lastX = x;
		lastY = y;
		place();
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (pointer != 0) return;
		if (dragging) {
			if (flingTime > 0) flingTimer = flingTime;
		} else if (childTouched) {
			super.touchUp(x, y, pointer);
		}
		dragging = false;
		childTouched = false;
	}

	public void setScrollX(float pixels) {
		amountX = pixels;
		place();
	}

	public void setScrollY(float pixels) {
		amountY = pixels;
		place();
	}

	public float getScrollPercentX() {
		return maxX() == 0 ? 0 : amountX / maxX();
	}

	public float getScrollPercentY() {
		return maxY() == 0 ? 0 : amountY / maxY();
	}

	public void setScrollPercentX(float percent) {
		amountX = maxX() * percent;
		place();
	}

	public void setScrollPercentY(float percent) {
		amountY = maxY() * percent;
		place();
	}

	public void setScrollingDisabled(boolean x, boolean y) {
		disableX = x;
		disableY = y;
	}

	public void setFlingTime(float flingTime) {
		this.flingTime = flingTime;
	}

	public void setOverscroll(boolean overscroll) {
		this.overscroll = overscroll;
	}

	@Override
	public float getPrefWidth() {
		return widget instanceof Layout ? ((Layout) widget).getPrefWidth() : widget != null ? widget.width : 0;
	}

	@Override
	public float getPrefHeight() {
		return widget instanceof Layout ? ((Layout) widget).getPrefHeight() : widget != null ? widget.height : 0;
	}
}
