package com.gallero;

/**
 * A swipe from start to end in screen pixels. Equal x makes it vertical (UP when it ends above its
 * start, else DOWN); otherwise it is horizontal (LEFT when it ends left of its start, else RIGHT).
 */
public class XuScroll {
	public int mStartX;
	public int mStartY;
	public int mEndX;
	public int mEndY;
	public boolean mNeedHold;
	public ScrollDirection mDirection;

	public XuScroll(int startX, int endX, int startY, int endY, boolean needHold) {
		mStartX = startX;
		mEndX = endX;
		mStartY = startY;
		mEndY = endY;
		mNeedHold = needHold;
		if (startX == endX)
			mDirection = endY < startY ? ScrollDirection.UP : ScrollDirection.DOWN;
		else
			mDirection = endX < startX ? ScrollDirection.LEFT : ScrollDirection.RIGHT;
	}
}
