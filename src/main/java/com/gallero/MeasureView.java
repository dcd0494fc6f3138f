/*
 * Custom view that sizes itself from its layout specs and paints a green background with one blue
 * line. onMeasure asks one helper per axis, and each helper takes the parent's size only in
 * EXACTLY mode and returns zero otherwise.
 */
package com.gallero;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MeasureView extends View {
	/**
	 * onDraw uses this paint, and both constructors set it up the same way, so any new constructor
	 * must set it too or onDraw would draw with a null paint.
	 */
	private Paint mPaint;
	private final String TAG = "SelfView";
	public MeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setTextSize(20);
	}
	
	public MeasureView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setTextSize(20);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		this.setMeasuredDimension(width, height);
	}
	
	/**
	 * A spec of EXACTLY 600 gives 600, while AT_MOST 600 or UNSPECIFIED gives 0, so a wrap_content
	 * height measures as zero.
	 */
	private int measureHeight(int heightMeasureSpec){
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		
		Log.d(TAG, "H specSize = " + Integer.toString(specSize));
		
		if(specMode == MeasureSpec.AT_MOST){
			Log.d("TAG", "H 1");
		}else if(specMode == MeasureSpec.EXACTLY){
			Log.d("TAG", "H 2");
			result = specSize;
		}else if(specMode == MeasureSpec.UNSPECIFIED){
			Log.d("TAG", "H 3");
		}
		return result;
	}
	
	/**
	 * Applies the same rule as measureHeight to the width spec.
	 */
	private int measureWidth(int widthMeasureSpec){
		int result = 0;
		
		// 得到宽的模式
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		
		// 得到宽的尺寸
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		
		Log.d(TAG, "W specSize = " + Integer.toString(specSize));
		
		if(specMode == MeasureSpec.AT_MOST){
			Log.d("TAG", "W 1");
			// 当控件的layout_width为wrap_content时会进入此条件
		}else if(specMode == MeasureSpec.EXACTLY){
			// 当控件的layout_width为match_parent或具体数值
			Log.d("TAG", "W 2");
			result = specSize;
		}else if(specMode == MeasureSpec.UNSPECIFIED){
			// 不确定的模式
			Log.d("TAG", "W 3");
		}
		return result;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	Log.d(TAG, "onDraw");
    	int W,H;
    	// Fills the whole canvas before the line is drawn. The coordinates are fixed pixel values
    	// and are not scaled to the measured size.
    	canvas.drawColor(Color.GREEN);
    	W = 100;
    	H = 732;
    	canvas.drawLine(W, H, 200, 751, mPaint);
    }

}
