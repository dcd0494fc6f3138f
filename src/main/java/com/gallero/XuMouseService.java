package com.gallero;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gallero.aidl.IXuBinder;
import com.gallero.util.XuDebug;
import com.gallero.util.XuResUtil;

/**
 * Shows a mouse cursor in an overlay window above the game. The bound activity moves it with the
 * right stick (a delta per 50 ms tick) and reads its position to send touches there.
 */
public class XuMouseService extends Service {
	private final String TAG = "XuMouseService";
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private ImageView mCursor;
	private boolean isShowing = false;
	private float mX, mY;

	private final IXuBinder.Stub mBinder = new IXuBinder.Stub() {
		@Override
		public void show() {
			if (!isShowing) {
				mWindowManager.addView(mCursor, mParams);
				isShowing = true;
			}
		}

		@Override
		public void dismiss() {
			if (isShowing) {
				mWindowManager.removeView(mCursor);
				isShowing = false;
			}
		}

		@Override
		public boolean isShowing() {
			return isShowing;
		}

		@Override
		public void move(float dx, float dy) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			mX = Math.max(0, Math.min(dm.widthPixels - 1, mX + dx));
			mY = Math.max(0, Math.min(dm.heightPixels - 1, mY + dy));
			mParams.x = (int) mX;
			mParams.y = (int) mY;
			if (isShowing)
				mWindowManager.updateViewLayout(mCursor, mParams);
		}

		@Override
		public float getX() {
			return mX;
		}

		@Override
		public float getY() {
			return mY;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The cursor starts in the middle of the screen.
		mX = dm.widthPixels / 2;
		mY = dm.heightPixels / 2;
		int size = Math.max(16, dm.heightPixels / 30);
		mParams = new WindowManager.LayoutParams(size, size,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		mParams.x = (int) mX;
		mParams.y = (int) mY;
		mCursor = new ImageView(this);
		mCursor.setImageResource(XuResUtil.getDrawableID(this, "xu_mouse_point"));
		XuDebug.debug(TAG, "cursor at " + mX + "," + mY);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if (isShowing) {
			mWindowManager.removeView(mCursor);
			isShowing = false;
		}
		super.onDestroy();
	}
}
