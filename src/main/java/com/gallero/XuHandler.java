package com.gallero;

import android.os.Handler;

/**
 * Handler on the constructing thread's looper. Each start call posts one delayed sendPointer with
 * the stored values.
 */
public class XuHandler extends Handler
{
	float mX;
	float mY;
	int mCode;
	int mAction;
	XuEmulator mEmulator;
	
	public XuHandler( float x, float y, int code, int action, XuEmulator emulator )
	{
		super();
		this.mX = x;
		this.mY = y;
		this.mCode = code;
		this.mAction = action;
		this.mEmulator = emulator;
	}
	public void start( long delayMillis )
	{
		super.postDelayed( new Runnable() {
			@Override
			public void run()
			{
				mEmulator.sendPointer( mX, mY, mCode, mAction );
			}
		}, delayMillis);
	}
}
