package com.gallero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The frame drawn around the focused icon. move takes screen coordinates, so the view's parent
 * must sit at the screen's top-left corner.
 */
public class FocusView extends View {
	private final Paint mPaint = new Paint();
	private final RectF mRect = new RectF();

	public FocusView(Context context) {
		this(context, null);
	}

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(255, 192, 0));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6);
		mPaint.setAntiAlias(true);
		setFocusable(false);
	}

	public void move(float left, float top, float width, float height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = (int) width;
		lp.height = (int) height;
		setLayoutParams(lp);
		setX(left);
		setY(top);
		setVisibility(VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawRoundRect(mRect, 12, 12, mPaint);
	}
}
