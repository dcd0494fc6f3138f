/*
 * Flick scroll pane that can freeze user scrolling, draws arrow hints where content overflows, and
 * can snap horizontal scrolling to equal pages. Paging turns a page index into a scroll percent
 * and runs a FlickScrollAction toward it, with this pane as the completion listener. completed()
 * then derives currentPage back from the scroll percent and passes the action on to the optional
 * listener. touchDown records where and when a touch began, and touchUp compares against that to
 * choose the next or previous page. totalPages must match the page count for the percents to line
 * up.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;

import lorvario.common.gdx.scenes.scene2d.action.FlickScrollAction;
import lorvario.util.math.Point2DFloat;

public class FlickScrollPaneEx extends FlickScrollPane implements OnActionCompleted {

	/**
	 * While true, drags are ignored and no arrows are drawn. touchUp is replayed at the touch-down
	 * point, so the base pane sees no movement.
	 */
	public boolean disableScroll;
	private final Point2DFloat casheKeyPressed = new Point2DFloat();
	private static final int MIN_DRAG_TIME = 10;
	private static final long MAX_DRAG_TIME = 300;
	private long lastTouchedDown;

	public TextureRegion verticalArrow;
	public TextureRegion horizontalArrow;
	public int currentPage = 0;
	private int totalPages = 1;
	private OnActionCompleted actionCompletedListener;
	private float flickDuration;
	public boolean enableAutoScroll;

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (disableScroll) {
			return;
		}
		final Actor widget = getWidget();
		if (widget != null) {
			final float widgetWidth = widget.width;
			final float widgetHeight = widget.height;
			// An arrow shows at the left edge when content extends past the left side (x below 0).
			// A mirrored arrow shows at the right edge when the content's right edge passes the
			// pane's width.
			if (horizontalArrow != null && widgetWidth > width) {
				final float widgetX = widget.x;
				final int arrowWidth = horizontalArrow.getRegionWidth();
				final int arrowHeight = horizontalArrow.getRegionHeight();
				final float arrowY = (float) (y + (Math.min(widgetHeight, height) - arrowHeight) * 0.5);
				if (widgetX < 0) {
					batch.draw(horizontalArrow, x, arrowY);
				}
				if (width - widgetWidth < widgetX) {
					// Scale -1 with origin 0 flips the region so it extends leftward from x +
					// width and stays inside the pane.
					batch.draw(horizontalArrow, x + width, arrowY, 0, 0, arrowWidth, arrowHeight, -1, 1, 0);
				}
			}

			if (verticalArrow != null && widgetHeight > height) {
				final float widgetY = widget.y;
				final int arrowWidth = verticalArrow.getRegionWidth();
				final int arrowHeight = verticalArrow.getRegionHeight();
				final float arrowX = (float) (x + (Math.min(widgetWidth, width) - arrowWidth) * 0.5);
				if (widgetY < 0) {
					// This arrow is flipped with scale -1, so it is placed at y + arrowHeight in
					// order to cover the bottom strip.
					batch.draw(verticalArrow, arrowX, y + arrowHeight, 0f, 0, arrowWidth, arrowHeight, 1, -1, 0);
				}
				if (height - widgetHeight < widgetY) {
					batch.draw(verticalArrow, arrowX, y + height - arrowHeight);
				}
			}
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (disableScroll || enableAutoScroll) {
			casheKeyPressed.set(x, y);
			lastTouchedDown = System.currentTimeMillis();
		}
		return super.touchDown(x, y, pointer);
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (disableScroll) {
			x = casheKeyPressed.x;
			y = casheKeyPressed.y;
		}
		if (enableAutoScroll) {
			// thumb barely moved: no page change
			if (Math.abs(casheKeyPressed.x - x) < 10) {
				super.touchUp(x, y, pointer);
				return;
			}

			// slow drag: snap to a page depending on the scroll percent
			long time = System.currentTimeMillis() - lastTouchedDown;
			// For example, a touch held for 400 ms with the pane at 30% goes to the previous page.
			if (time > MAX_DRAG_TIME) {
				if (getScrollPercentX() < 0.5f) {
					moveToPreviousPage();
				}
				else {
					moveToNextPage();
				}
				super.touchUp(x, y, pointer);
				return;
			}
			// user moved from left to right
			if (casheKeyPressed.x < x) {
				// The percent checks keep a flick from asking for a page before the first or after
				// the last.
				if (getScrollPercentX() > 0) {
					moveToPreviousPage();
				}
			}
			else {
				if (getScrollPercentX() < 1) {
					// user moved from right to left
					moveToNextPage();
				}
			}
		}
		super.touchUp(x, y, pointer);
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		if (disableScroll) {
			return;
		}
		super.touchDragged(x, y, pointer);
	}

	@Override
	public void removeActor(Actor actor) {
		// Whatever actor is passed, the whole widget is replaced by an empty group.
		this.setWidget(new Group());
	}

	public void setFlickDuration(float flickDuration) {
		this.flickDuration = flickDuration;
	}

	public void setActionCompletedListener(OnActionCompleted values) {
		actionCompletedListener = values;
	}

	public int getPageNumber() {
		// Maps the scroll percent to a 1-based page. For example, 5 pages at 0.5 give ceil(2.5) =
		// 3, a percent of 0 maps to 1, and the result never exceeds totalPages.
		int page = (int) Math.ceil(getScrollPercentX() * totalPages);
		if (page > totalPages) {
			page = totalPages;
		}
		return page == 0 ? 1: page;
	}

	public void moveToNextPage() {
		// Page i sits at percent i / (totalPages - 1). For example, 5 pages with currentPage 1
		// give 2/4 = 0.5, and from the last page the target stays at 1.
		float percent = currentPage < totalPages - 1 ? (1f + currentPage) / (totalPages - 1) : 1;
		Action action = FlickScrollAction.$(true, percent, flickDuration);
		action.setCompletionListener(this);
		action(action);
	}

	public void moveToPreviousPage() {
		// Uses the same page-to-percent mapping as moveToNextPage; from the first page the target
		// stays at 0.
		float percent = (currentPage > 0 ? (currentPage - 1f) / (totalPages - 1) : 0);
		Action action = FlickScrollAction.$(true, percent, flickDuration);
		action.setCompletionListener(this);
		action(action);
	}

	@Override
	public void completed(Action action) {
		// Converts the 1-based page into a 0-based index. For example, percent 0.5 of 5 pages
		// gives page 3, so currentPage becomes 2.
		currentPage = getPageNumber() - 1;
		if (actionCompletedListener != null) {
			actionCompletedListener.completed(action);
		}
	}

	public void setTotalPageNumber(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getTotalPageNumber() {
		return totalPages;
	}

	public void enableAutoScroll(boolean autoScrollEnabled) {
		enableAutoScroll = autoScrollEnabled;
		if (enableAutoScroll) {
			// A zero fling time keeps the base pane from flinging on release, so only the page
			// actions move the content.
			setFlingTime(0);
		}
	}

	public void moveToPage(int pageNumber) {
		assert pageNumber >= 0 && pageNumber <= totalPages - 1;
		if (currentPage != pageNumber) {
			Action action = FlickScrollAction.$(true, 
				(float)(pageNumber - currentPage + currentPage) / (totalPages - 1), flickDuration);
			action.setCompletionListener(this);
			action(action);
		}
	}

}
