/*
 * Turns gamepad input into emulated touches for a NativeActivity game, placing each button, stick
 * and swipe at screen spots read from an XML keymap asset. init() measures the screen in
 * landscape, loads the keymap through the XuXmlCallback methods, binds the mouse service and
 * starts a polling thread. The dispatch methods and a see-through overlay button feed key and
 * motion events in, and they either send pointers at once through XuEmulator or set run flags. The
 * polling thread turns those flags into Handler messages every 50 ms, and the main thread then
 * moves sticks, the mouse cursor or swipes.
 */
package com.gallero;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.NativeActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.gallero.aidl.IXuBinder;
import com.gallero.gamepad.XuGamePadsMonitor;
import com.gallero.gamepad.XuPlayerKeyEvent;
import com.gallero.gamepad.XuPlayerMotionEvent;
import com.gallero.menu.XuMenu;
import com.gallero.util.XuDebug;
import com.gallero.util.XuUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XuBaseNativeActivity extends NativeActivity implements XuXmlCallback {

	private final String TAG = "XuBaseNativeActivity";

	/**
	 * Dead zone for stick axes: readings whose absolute value is below 0.005 count as centred,
	 * which both releases held pointers and clears scroll latches.
	 */
	private final float AxisZero = (float) 0.005;
	/**
	 * Half-deflection thresholds used only when axes act as D-pad keys: at or beyond +0.5 or -0.5
	 * a key goes down, and it comes up again near zero.
	 */
	private final float AxisPAct = (float) 0.5;
	private final float AxisNAct = (float) -0.5;

	/**
	 * Pixels the mouse cursor moves per 50 ms tick at full right-stick deflection; a Z of 0.5
	 * gives a 10-pixel step.
	 */
	private final int MaxMouseMove = 20;

	/**
	 * Negative codes serve two roles: pointer ids passed to XuEmulator.sendPointer, and Handler
	 * message codes for scroll swipes. The plain axis and mouse messages use 0 to 4, so the two
	 * ranges never clash.
	 */
	private final int LEFT_AXIS_CODE = -1;
	private final int RIGHT_AXIS_CODE = -2;
	private final int MOUSE_CODE = -3;
	private final int LEFT_SCROLL_CODE = -4;
	private final int RIGHT_SCROLL_CODE = -5;
	private final int UP_SCROLL_CODE = -6;
	private final int DOWN_SCROLL_CODE = -7;
	private final int L1_SCROLL_CODE = -8;
	private final int R1_SCROLL_CODE = -9;

	private ServiceConnection mServiceConnection;
	private Handler mHandler;
	private XuEmulator mEmulator;
	private Thread mMouseThread;
	private Runnable mRunnable;
	/**
	 * Set by the keymap through enableHat() and enableAxisKey(). The hat flag makes parserHatKey
	 * inject D-pad presses and stops the D-pad keys from dispatchKeyEvent unless isHatEqualsFour.
	 */
	boolean isHatEnable;
	boolean isAxisKeyEnable;

	private int mHeight;
	private int mWidth;
	private boolean mLeftAxisCircle;
	/**
	 * Number of steps in one swipe, settable from the keymap through getPointCount; keySroll
	 * divides the swipe length by it.
	 */
	private int SCROLL_SEND_POINT_COUNT = 20;
	/**
	 * Created in each onResume and cancelled in onPause; when it finishes 500 ms after resume it
	 * adds the overlay.
	 */
	private CountDownTimer mCountDownTimer;

	private final String XU_KEYMAP = "xu_keymap.xml";
	private final String XU_KEYMAP_MDIP = "xu_keymap_mdip.xml"; // 1.0
	private final String XU_KEYMAP_HDIP = "xu_keymap_hdip.xml"; // 1.5

	private XuAxis mXuLeftAxis;
	/**
	 * Per-tick pixel step at full deflection for the left stick in move mode; the left stick value
	 * times this is added to the current point each tick.
	 */
	private int mMaxLeftAixsXMove = 20;
	private int mMaxLeftAixsYMove = 20;
	private boolean mLeftAxisMove = false;
	private boolean mLeftAxisRun = false; // 是否需要刷新
	private boolean mLefttAxisRelease = true; // 摇杆是否已经释放
	// 是否需要手动释放摇杆
	private boolean mIsLefttAxisManuReealse = false;
	private float mCurLeftAxisX = 0;
	private float mCurLeftAxisY = 0;
	private float mLeftMoveX = 0;
	private float mLeftMoveY = 0;
	/**
	 * Start position as a fraction of the landscape screen, multiplied by mWidth and mHeight
	 * whenever the stick point resets.
	 */
	private float mLeftAxisStartX = 0;
	private float mLeftAxisStartY = 0;

	private XuAxis mXuRightAxis;
	private int mMaxRightAixsXMove = 20;
	private int mMaxRightAixsYMove = 20;
	private boolean mRightAxisMove = false;
	private boolean mRightAxisRun = false; // 是否需要刷新
	private boolean mRightAxisRelease = true; // 摇杆是否已经释放
	// 是否需要手动释放摇杆
	private boolean mIsRightAxisManuReealse = false;
	private float mCurRightAxisX = 0;
	private float mCurRightAxisY = 0;
	private float mRightMoveX = 0;
	private float mRightMoveY = 0;
	private float mRightAxisStartX = 0;
	private float mRightAxisStartY = 0;

	/**
	 * True while L1 holds a touch at the mouse cursor, so each mouse tick also drags that touch to
	 * the new cursor spot.
	 */
	private boolean mShouldMove = false;

	// 获取模拟鼠标服务的对象
	private IXuBinder mServer;
	// 运动刷新
	private boolean mMouseRun = false;
	/**
	 * Scroll run flags are set by input handlers and read and cleared by the polling thread; each
	 * one asks for one swipe per tick, or repeated swipes while mLeftAxisCircle holds them on.
	 */
	private boolean mLeftScrollRun = false;
	private boolean mRightScrollRun = false;
	private boolean mUpScrollRun = false;
	private boolean mDownScrollRun = false;
	private boolean mL1ScrollRun = false;
	private boolean mR1ScrollRun = false;

	/**
	 * Mouse velocity per tick, the right stick scaled by MaxMouseMove, applied by
	 * sendMousePosition.
	 */
	private float mMouseX = 0;
	private float mMouseY = 0;

	private XuScroll mXuScrollL1;
	private XuScroll mXuScrollR1;
	private XuScroll mXuScrollLeft;
	private XuScroll mXuScrollRight;
	private XuScroll mXuScrollUp;
	private XuScroll mXuScrollDown;

	private XuKey mLeftXuKey;
	private XuKey mRightXuKey;
	private XuKey mUpXuKey;
	private XuKey mDownXuKey;

	private XuKey mAXuKey;
	private XuKey mBXuKey;
	private XuKey mXXuKey;
	private XuKey mYXuKey;
	private XuKey mL1XuKey;
	private XuKey mR1XuKey;
	private XuKey mL2XuKey;
	private XuKey mR2XuKey;
	private XuKey mStartXuKey;
	private XuKey mSelectXuKey;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private Button mButton;

	private XuGamePadsMonitor mGamePadsMonitor;

	private boolean isDestroy = false;

	/**
	 * Edge latches for the gas and brake triggers, so a held trigger sends one key down and one
	 * key up instead of one per motion event.
	 */
	private boolean isGasDown = false;
	private boolean isBreakDown = false;

	private Boolean mMotionSync = new Boolean(true);
	/**
	 * Latches that allow one swipe per push of the left stick on each axis; they reset once the
	 * stick returns inside the dead zone.
	 */
	private boolean mXScrolled;
	private boolean mYScrolled;

	/**
	 * Read once in init from XuUtil; when true, D-pad key events still reach the emulator even if
	 * hat handling is enabled.
	 */
	private boolean isHatEqualsFour = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * When the cursor service is showing, the emulator is resumed before the cursor is dismissed,
	 * so the game gets input again after the pause.
	 */
	@Override
	protected void onPause() {
		if (mServer != null) {
			try {
				if (mServer.isShowing()) {
					mEmulator.resume();
				}
				mServer.dismiss();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// The timer is cancelled before removeCover so that an overlay that has not yet appeared
		// is not added after the activity has paused.
		mCountDownTimer.cancel();
		mGamePadsMonitor.onPause();
		removeCover();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// The interval of 1000 ms is longer than the 500 ms total, so no tick fires; only onFinish
		// runs, adding the overlay half a second after resume.
		mCountDownTimer = new CountDownTimer(500, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				addCover();
			}
		};
		mCountDownTimer.start();
		mGamePadsMonitor.onResume();
	}

	/**
	 * Setting isDestroy stops the polling thread's loop within one 50 ms sleep; the service is
	 * then unbound.
	 */
	@Override
	protected void onDestroy() {
		isDestroy = true;
		unbindXuService();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Handles stick, hat and trigger motion. The right stick (Z, RZ) drives either the cursor, a
	 * mapped right stick area or the move-mode right stick, and the left stick (X, Y) drives axis
	 * keys, a mapped left stick area, move mode or directional swipes.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Hat handling runs first and on every event, even when the cursor mode below returns
		// early.
		parserHatKey(ev);
		float Z = ev.getAxisValue(MotionEvent.AXIS_Z);
		float RZ = ev.getAxisValue(MotionEvent.AXIS_RZ);
		float x = ev.getAxisValue(MotionEvent.AXIS_X);
		float y = ev.getAxisValue(MotionEvent.AXIS_Y);

		XuDebug.i(TAG, "RZ:" + RZ + " Z: " + Z);

		try {
			// In cursor mode the right stick only moves the mouse, and every axis and scroll run
			// flag is cleared so the polling thread sends nothing else.
			if (mServer != null && mServer.isShowing()) {
				if (Math.abs(Z) > AxisZero || Math.abs(RZ) > AxisZero) {
					mMouseY = RZ * MaxMouseMove;
					mMouseX = Z * MaxMouseMove;
					mMouseRun = true;
				} else {
					mMouseRun = false;
				}
				// Clearing the latches and run flags stops any repeating swipe or stick drag that
				// was active when the cursor appeared.
				mXScrolled = false;
				mYScrolled = false;
				mLeftScrollRun = false;
				mRightScrollRun = false;
				mUpScrollRun = false;
				mDownScrollRun = false;
				mLeftAxisRun = false;
				mRightAxisRun = false;
				return super.dispatchGenericMotionEvent(ev);
			} else {
				mMouseRun = false;
			}

			// 配置了XU_AXIS
			if (mXuRightAxis != null && RZ <= 1f && Z <= 1f) {

				// Maps the stick onto the configured rectangle: centre plus value times half size.
				// With mX=100, mW=200 and Z=0.5, x2 = 100 + 100 + 0.5*100 = 250.
				float x2 = mXuRightAxis.mX + (mXuRightAxis.mW) / 2 + Z
						* (mXuRightAxis.mW) / 2;
				float y2 = mXuRightAxis.mY + (mXuRightAxis.mH) / 2 + RZ
						* (mXuRightAxis.mH) / 2;

				// A centred stick lifts the pointer and marks the area idle, so the next
				// deflection starts again from a fresh touch.
				if (Math.abs(Z) < AxisZero && Math.abs(RZ) < AxisZero) {
					mXuRightAxis.isIdle = true;
					mEmulator.sendPointer(x2, y2, RIGHT_AXIS_CODE, MotionEvent.ACTION_UP);
				} else {
					// With hasCenter, leaving idle first touches the rectangle centre, so the move
					// that follows reads as a drag out from the middle.
					if (mXuRightAxis.isIdle && mXuRightAxis.mHasCenter) {
						mXuRightAxis.isIdle = false;
						mEmulator.sendPointer(mXuRightAxis.mX + (mXuRightAxis.mW) / 2,
								mXuRightAxis.mY + (mXuRightAxis.mH) / 2,
								RIGHT_AXIS_CODE,
								-1);
					}
					mEmulator.sendPointer(x2, y2, RIGHT_AXIS_CODE, -1);
				}
			} else {
				// Move mode only stores a per-tick step and flags; the polling thread applies
				// them. A centred stick sets release, and the thread then sends the lift.
				if (mRightAxisMove) {
					if (Math.abs(Z) > AxisZero || Math.abs(RZ) > AxisZero) {
						mRightMoveX = mMaxRightAixsXMove * Z;
						mRightMoveY = mMaxRightAixsYMove * RZ;
						mRightAxisRelease = false;
						mRightAxisRun = true;
					} else {
						mRightAxisRelease = true;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Left stick handling decides the return value: in axis-key mode the event is consumed and
		// not passed to NativeActivity, and otherwise super gets it.
		boolean ret = false;
		if (isAxisKeyEnable) {
			parserAxisKey(ev);
			ret = true;
		} else {
			// 配置了XU_AXIS
			if (mXuLeftAxis != null && x <= 1f && y <= 1f) {

				// Same centre-plus-half-size mapping as the right stick. With hasCenter the points
				// go out through XuHandler with a 50 argument instead of being sent at once.
				float x2 = mXuLeftAxis.mX + (mXuLeftAxis.mW) / 2 + x
						* (mXuLeftAxis.mW) / 2;
				float y2 = mXuLeftAxis.mY + (mXuLeftAxis.mH) / 2 + y
						* (mXuLeftAxis.mH) / 2;

				if (Math.abs(x) < AxisZero && Math.abs(y) < AxisZero) {
					mXuLeftAxis.isIdle = true;
					if (mXuLeftAxis.mHasCenter) {
						// A centred stick lifts the pointer at the mapped spot; with hasCenter
						// that lift also goes through XuHandler.
						new XuHandler(x2, y2, LEFT_AXIS_CODE,
								MotionEvent.ACTION_UP, mEmulator).start(50);
					} else {
						mEmulator.sendPointer(x2, y2, LEFT_AXIS_CODE,
								MotionEvent.ACTION_UP);
					}
				} else {
					if (mXuLeftAxis.isIdle && mXuLeftAxis.mHasCenter) {
						mXuLeftAxis.isIdle = false;
						mEmulator.sendPointer(mXuLeftAxis.mX
								+ (mXuLeftAxis.mW) / 2, mXuLeftAxis.mY
								+ (mXuLeftAxis.mH) / 2, LEFT_AXIS_CODE,
								-1);
					}
					if (mXuLeftAxis.mHasCenter) {
						new XuHandler(x2, y2, LEFT_AXIS_CODE,
								-1, mEmulator).start(50);
					} else {
						mEmulator.sendPointer(x2, y2, LEFT_AXIS_CODE,
								-1);
					}
				}
			} else {
				// Left stick in move mode, same as the right: it stores a step scaled by
				// mMaxLeftAixsXMove and mMaxLeftAixsYMove and lets the polling thread drag.
				if (mLeftAxisMove) {
					if (Math.abs(x) > AxisZero || Math.abs(y) > AxisZero) {
						mLeftMoveX = mMaxLeftAixsXMove * x;
						mLeftMoveY = mMaxLeftAixsYMove * y;
						mLefttAxisRelease = false;
						mLeftAxisRun = true;
					} else {
						mLefttAxisRelease = true;
					}
				} else {
					// 配置了摇杆转动的动作
					if (x == -1 && mXuScrollLeft != null && !mXScrolled) {
						// Scroll starts need full deflection (exactly -1 or 1). The else-if chain
						// starts at most one direction per event, checking X before Y.
						mXScrolled = true;
						mLeftScrollRun = true;
					} else if (x == 1 && mXuScrollRight != null && !mXScrolled) {
						mXScrolled = true;
						mRightScrollRun = true;
					} else if (y == -1 && mXuScrollUp != null && !mYScrolled) {
						mYScrolled = true;
						mUpScrollRun = true;
					} else if (y == 1 && mXuScrollDown != null && !mYScrolled) {
						mYScrolled = true;
						mDownScrollRun = true;
					}
					// Back in the dead zone the latch rearms; in circle mode the repeating swipes
					// for that axis also stop here, because the polling thread never clears them
					// itself.
					if (Math.abs(x) < AxisZero) {
						mXScrolled = false;
						if (mLeftAxisCircle) {
							mLeftScrollRun = false;
							mRightScrollRun = false;
						}
					}
					if (Math.abs(y) < AxisZero) {
						mYScrolled = false;
						if (mLeftAxisCircle) {
							mUpScrollRun = false;
							mDownScrollRun = false;
						}
					}
				}
			}
			// Every non-axis-key path also lets NativeActivity see the motion.
			ret = super.dispatchGenericMotionEvent(ev);
		}

		return ret;
	}

	/**
	 * Pressed state of each hat direction, so parserHatKey sends one key down on reaching -1 or 1
	 * and one key up on return to 0.
	 */
	boolean mLeftDown = false;
	boolean mRightDown = false;
	boolean mUpDown = false;
	boolean mDownDown = false;

	/**
	 * Converts hat axis values into D-pad key events at the mapped button spots; each direction
	 * acts only when its XuKey exists.
	 */
	private void parserHatKey(MotionEvent ev) {
		if (isHatEnable) {
			if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == -1 && mLeftXuKey != null && !mLeftDown) {
				mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mLeftDown = true;
			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 0 && mLeftXuKey != null && mLeftDown) {
				mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mLeftDown = false;
			}
			if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 1 && mRightXuKey != null && !mRightDown) {
				mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mRightDown = true;
			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 0 && mRightXuKey != null && mRightDown) {
				mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mRightDown = false;
			}
			if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == -1 && mUpXuKey != null && !mUpDown) {
				mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, 0, 0));
				mUpDown = true;
			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0 && mUpXuKey != null && mUpDown) {
				mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, 0, 0));
				mUpDown = false;
			}
			if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 1 && mDownXuKey != null && !mDownDown) {
				mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0, 0));
				mDownDown = true;
			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0 && mDownXuKey != null && mDownDown) {
				mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0, 0));
				mDownDown = false;
			}
		}
	}

	/**
	 * Pressed state for the left stick acting as D-pad keys, separate from the hat latches.
	 */
	private boolean mAxisLeftDown = false;
	private boolean mAxisRightDown = false;
	private boolean mAxisUpDown = false;
	private boolean mAxisDownDown = false;

	/**
	 * Treats the left stick as four keys, with hysteresis: a key goes down past ±0.5 and comes up
	 * only near zero. An X of 0.3 after a press therefore keeps the key held.
	 */
	private void parserAxisKey(MotionEvent ev) {
		if (isAxisKeyEnable) {
			if (!mAxisLeftDown && ev.getAxisValue(MotionEvent.AXIS_X) <= AxisNAct && mLeftXuKey != null) {
				mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mAxisLeftDown = true;
			} else if (mAxisLeftDown && Math.abs(ev.getAxisValue(MotionEvent.AXIS_X)) <= AxisZero && mLeftXuKey != null) {
				mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mAxisLeftDown = false;
			}
			if (!mAxisRightDown && ev.getAxisValue(MotionEvent.AXIS_X) >= AxisPAct && mRightXuKey != null) {
				mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mAxisRightDown = true;
			} else if (mAxisRightDown && Math.abs(ev.getAxisValue(MotionEvent.AXIS_X)) <= AxisZero && mRightXuKey != null) {
				mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, 0));
				mAxisRightDown = false;
			}
			if (!mAxisUpDown && ev.getAxisValue(MotionEvent.AXIS_Y) <= AxisNAct && mUpXuKey != null) {
				mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, 0, 0));
				mAxisUpDown = true;
			} else if (mAxisUpDown && Math.abs(ev.getAxisValue(MotionEvent.AXIS_Y)) <= AxisZero && mUpXuKey != null) {
				mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, 0, 0));
				mAxisUpDown = false;
			}
			if (!mAxisDownDown && ev.getAxisValue(MotionEvent.AXIS_Y) >= AxisPAct && mDownXuKey != null) {
				mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0, 0));
				mAxisDownDown = true;
			} else if (mAxisDownDown && ev.getAxisValue(MotionEvent.AXIS_Y) <= AxisZero && mDownXuKey != null) {
				mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
						new KeyEvent(ev.getDownTime(), ev.getEventTime(),
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0, 0));
				mAxisDownDown = false;
			}
		}

	}

	/**
	 * Maps gamepad buttons to touches at their keymap spots. L1 and R1 can instead trigger swipes,
	 * THUMBR toggles the cursor mode and MENU opens the in-game menu.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Auto-repeat events skip the mapping, so a held button makes one touch down and one touch
		// up.
		if (event.getRepeatCount() != 0) {
			return super.dispatchKeyEvent(event);
		}
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (XuUtil.needForceBack(this)) {
				finish();
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		case KeyEvent.KEYCODE_BUTTON_A:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_A");
			// With manual release configured, pressing A sends the lift messages (3 and 4) for the
			// move-mode sticks, which the polling thread does not send in that mode.
			if (mIsLefttAxisManuReealse) {
				mHandler.sendEmptyMessage(3);
			}
			if (mIsRightAxisManuReealse) {
				mHandler.sendEmptyMessage(4);
			}
			if (mAXuKey != null) {
				mEmulator.sendPointer(mAXuKey.mXPos, mAXuKey.mYPos, event);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_B");
			if (mBXuKey != null) {
				mEmulator.sendPointer(mBXuKey.mXPos, mBXuKey.mYPos, event);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_X");
			if (mXXuKey != null) {
				mEmulator.sendPointer(mXXuKey.mXPos, mXXuKey.mYPos, event);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_Y");
			if (mYXuKey != null) {
				mEmulator.sendPointer(mYXuKey.mXPos, mYXuKey.mYPos, event);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_L1");
			// While the cursor shows, L1 holds a touch at the cursor position on press and lifts
			// it on release; the break skips the L1 key and swipe mapping.
			if (mServer != null) {
				try {
					if (mServer.isShowing()) {
						XuDebug.i(TAG, "x: " + mServer.getX() + "y: " + mServer.getY());
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mShouldMove = true;
							mEmulator.sendPointer(mServer.getX(), mServer.getY(), MOUSE_CODE, -1);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							mShouldMove = false;
							mEmulator.sendPointer(mServer.getX(), mServer.getY(), MOUSE_CODE, MotionEvent.ACTION_UP);
						}
						break;
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
			if (mL1XuKey != null) {
				mEmulator.sendPointer(mL1XuKey.mXPos, mL1XuKey.mYPos, event);
			} else if (mXuScrollL1 != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A swipe with no hold runs on press. With hold, the press puts a touch at the
					// swipe start, and the release asks the polling thread to run the swipe from
					// there.
					if (!mXuScrollL1.mNeedHold) {
						mL1ScrollRun = true;
					} else {
						mEmulator.sendPointer(mXuScrollL1.mStartX, mXuScrollL1.mStartY,
								L1_SCROLL_CODE, -1);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mXuScrollL1.mNeedHold) {
						mL1ScrollRun = true;
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_L2");
			if (mL2XuKey != null) {
				mEmulator.sendPointer(mL2XuKey.mXPos, mL2XuKey.mYPos, event);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_R1");
			if (mR1XuKey != null) {
				mEmulator.sendPointer(mR1XuKey.mXPos, mR1XuKey.mYPos, event);
			} else if (mXuScrollR1 != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!mXuScrollR1.mNeedHold) {
						mR1ScrollRun = true;
					} else {
						mEmulator.sendPointer(mXuScrollR1.mStartX, mXuScrollR1.mStartY,
								R1_SCROLL_CODE, -1);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mXuScrollR1.mNeedHold) {
						mR1ScrollRun = true;
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_R2");
			if (mR2XuKey != null) {
				mEmulator.sendPointer(mR2XuKey.mXPos, mR2XuKey.mYPos, event);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_START");
			if (mStartXuKey != null) {
				mEmulator.sendPointer(mStartXuKey.mXPos, mStartXuKey.mYPos, event);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			XuDebug.debug(TAG, "KEYCODE_BUTTON_SELECT");
			if (mSelectXuKey != null) {
				mEmulator.sendPointer(mSelectXuKey.mXPos, mSelectXuKey.mYPos, event);
			}
			break;
		// On devices where XuUtil.isCIBN is true, MENU goes to the system unchanged; otherwise the
		// release opens the menu.
		case KeyEvent.KEYCODE_MENU:
			if (XuUtil.isCIBN(this)) {
				return super.dispatchKeyEvent(event);
			}
			XuDebug.debug(TAG, "KEYCODE_MENU");
			if (event.getAction() == KeyEvent.ACTION_UP) {
				startFaq();
			}
			break;
		// Toggles the cursor on release. Hiding it resumes the emulator and clears every latch and
		// run flag; showing it pauses the emulator first.
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			if (event.getAction() == KeyEvent.ACTION_UP && !XuUtil.isCIBN(this)) {
				if (mServer != null) {
					try {
						if (mServer.isShowing()) {
							mServer.dismiss();
							mEmulator.resume();
							mXScrolled = false;
							mYScrolled = false;
							mLeftScrollRun = false;
							mRightScrollRun = false;
							mUpScrollRun = false;
							mDownScrollRun = false;
							mL1ScrollRun = false;
							mR1ScrollRun = false;
							mLeftAxisRun = false;
							mRightAxisRun = false;
						} else {
							mEmulator.pause();
							mServer.show();// 显示鼠标
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			XuDebug.debug(TAG, "KEYCODE_DPAD_LEFT");
			// D-pad keys go to the emulator unless hat handling is on, in which case parserHatKey
			// already sends them, except on devices flagged isHatEqualsFour.
			if (mLeftXuKey != null && (!isHatEnable || isHatEqualsFour)) {
				mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos, event);
			} else {
				ret = false;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			XuDebug.debug(TAG, "KEYCODE_DPAD_RIGHT");
			if (mRightXuKey != null && (!isHatEnable || isHatEqualsFour)) {
				mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos, event);
			} else {
				ret = false;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			XuDebug.debug(TAG, "KEYCODE_DPAD_UP");
			if (mUpXuKey != null && (!isHatEnable || isHatEqualsFour)) {
				mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, event);
			} else {
				ret = false;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			XuDebug.debug(TAG, "KEYCODE_DPAD_DOWN");
			if (mDownXuKey != null && (!isHatEnable || isHatEqualsFour)) {
				mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos, event);
			} else {
				ret = false;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			ret = false;
			break;
		default:
			XuDebug.debug(TAG, "DEFAULT: " + event.getKeyCode());
			ret = false;
			break;
		}

		// ret is only ever set false in the switch, so every event that reaches here is also
		// passed to NativeActivity, including mapped buttons.
		ret = ret ? ret : super.dispatchKeyEvent(event);

		return ret;
	}

	/**
	 * Order matters: the executor and runnable must exist before use, the screen size must be set
	 * before any keymap is read, and the keymap must be loaded before the polling thread starts
	 * reading its flags.
	 */
	private void init() {
		mGamePadsMonitor = new XuGamePadsMonitor(this, null);
		mExecutorService = Executors.newSingleThreadExecutor();
		isDestroy = false;
		initRunnable();
		isHatEqualsFour = XuUtil.isHatEqualsFour(this);
		initHandler();
		initServiceConnection();

		mEmulator = new XuEmulator();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = getResources().getDisplayMetrics().density;
		// Width and height are stored in landscape order whatever the current rotation; metrics of
		// 1080x1920 give mWidth 1920 and mHeight 1080.
		if (dm.heightPixels > dm.widthPixels) {
			mHeight = dm.widthPixels;
			mWidth = dm.heightPixels;
		} else {
			mHeight = dm.heightPixels;
			mWidth = dm.widthPixels;
		}
		XuDebug.debug(TAG, "w: " + mWidth + " h: " + mHeight + " scale: " + scale + " de:" + dm.densityDpi);
		// Density 1.0 tries the mdip keymap and then the generic one, scaledDensity 1.5 tries the
		// hdip one and then the generic one, and anything else reads only the generic keymap.
		if (scale == 1.0) {
			if (!readKeymap(XU_KEYMAP_MDIP)) {
				readKeymap(XU_KEYMAP);
			}
		} else if (dm.scaledDensity == 1.5) {
			if (!readKeymap(XU_KEYMAP_HDIP)) {
				readKeymap(XU_KEYMAP);
			}
		} else {
			readKeymap(XU_KEYMAP);
		}
		// Binding is asynchronous; mServer stays null until onServiceConnected, and each user
		// checks it for null.
		bindXuService();
		// The polling thread runs at top priority and only posts messages; the Handler does the
		// sending on the thread that created it in init.
		mMouseThread = new Thread(mRunnable);
		mMouseThread.setPriority(Thread.MAX_PRIORITY);
		mMouseThread.start();

		// addView only builds the overlay; it is attached later by addCover once the resume timer
		// finishes.
		addView();
	}

	/**
	 * Scales the menu to a 1920x1080 design by the smaller ratio so it fits both ways; a 1280x720
	 * screen gives scale 0.667.
	 */
	private void startFaq() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scaleW = (float) dm.widthPixels / 1920;
		float scaleH = (float) dm.heightPixels / 1080;
		float scale = scaleW > scaleH ? scaleH : scaleW;
		XuMenu xu = new XuMenu(this, mGamePadsMonitor, scale) {

			@Override
			public void quitGame() {
				XuBaseNativeActivity.this.finish();
			}
		};
		xu.show();
	}

	@SuppressLint({ "NewApi", "NewApi" })
	private void addView() {
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams();
		// A system alert window that cannot be touched covers the screen, so touches pass through
		// to the game while its button still gets key and generic motion events.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.x = 0;
		mLayoutParams.y = 0;
		mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mButton = new Button(this);

		mButton.setWidth(mWidth);
		mButton.setHeight(mHeight);
		// 透明色
		mButton.setBackgroundColor(android.R.color.transparent);
		mButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.w("Main", "onTouch");
				return false;
			}
		});
		// Keys reaching the overlay are first remapped per player by the gamepad monitor, then go
		// through the same mapping as the activity's own keys.
		mButton.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return dispatchKeyEvent(getKeyEvent(event));
			}
		});
		// Motion reaching the overlay turns triggers into keys, then follows the normal stick
		// path; it always reports the event as handled.
		mButton.setOnGenericMotionListener(new View.OnGenericMotionListener() {
			@Override
			public boolean onGenericMotion(View v, MotionEvent event) {
				motion2Key(event);
				dispatchGenericMotionEvent(event);
				return true;
			}
		});

	}

	/**
	 * When the monitor recognises the event's player, a copy is built with that player's key code
	 * and device id; otherwise the original event is returned.
	 */
	private KeyEvent getKeyEvent(KeyEvent event) {
		XuPlayerKeyEvent player = new XuPlayerKeyEvent(event);
		if ((mGamePadsMonitor.getPlayerKeyEvent(player))) {
			KeyEvent e = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
			                          player.pKeyCode,
			                          event.getRepeatCount(), event.getMetaState(), player.pDevID,
			                          event.getScanCode(),
			                          event.getFlags());
			return e;
		}
		return event;
	}

	/**
	 * Turns full gas or brake (exactly 1) into a key down and release (exactly 0) into a key up,
	 * using the player mapping; partial values change nothing.
	 */
	private void motion2Key(MotionEvent ev) {
		synchronized (mMotionSync) {
			float gas = ev.getAxisValue(MotionEvent.AXIS_GAS);
			if (gas == 1 && !isGasDown) {
				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
				                                                     MotionEvent.AXIS_GAS);
				if((mGamePadsMonitor.getPlayerMotionEvent(player))){
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_DOWN);
				}
				isGasDown = true;
			} else if (gas == 0 && isGasDown) {

				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
				                                                     MotionEvent.AXIS_GAS);
				if((mGamePadsMonitor.getPlayerMotionEvent(player))){
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_UP);
				}
				isGasDown = false;
			}
			float br = ev.getAxisValue(MotionEvent.AXIS_BRAKE);
			if (br == 1 && !isBreakDown) {
				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
				                                                     MotionEvent.AXIS_BRAKE);
				if((mGamePadsMonitor.getPlayerMotionEvent(player))){
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_DOWN);
				}
				isBreakDown = true;
			} else if (br == 0 && isBreakDown) {
				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
				                                                     MotionEvent.AXIS_BRAKE);
				if((mGamePadsMonitor.getPlayerMotionEvent(player))){
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_UP);
				}
				isBreakDown = false;
			}
		}

	}

	/**
	 * Polls every 50 ms until destroy. Mouse movement has priority and suppresses all stick and
	 * scroll work, and at most one scroll message is posted per tick, checked in the order left,
	 * right, up, down, L1, R1.
	 */
	private void initRunnable() {
		mRunnable = new Runnable() {

			@Override
			public void run() {
				while (!isDestroy) {
					if (mMouseRun) {
						XuDebug.debug(TAG, "mMouseRun");
						mHandler.sendEmptyMessage(0);
					} else {
						// A released move-mode stick sends the lift (message 3) unless manual
						// release is set, and it always stops the drag; a held stick posts a step
						// (message 1).
						if (mLeftAxisRun) {
							XuDebug.debug(TAG, "mLeftAxisRun");
							if (mLefttAxisRelease) {
								if (!mIsLefttAxisManuReealse) {
									mHandler.sendEmptyMessage(3);
								}
								mLeftAxisRun = false;
							} else {
								mHandler.sendEmptyMessage(1);
							}
						}
						if (mRightAxisRun) {
							XuDebug.debug(TAG, "mRightAxisRun");
							if (mRightAxisRelease) {
								if (!mIsRightAxisManuReealse) {
									mHandler.sendEmptyMessage(4);
								}
								mRightAxisRun = false;
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}
						// Outside circle mode the flag clears after one post, giving one swipe. In
						// circle mode it stays set, so a swipe is posted every tick until the
						// stick is centred.
						if (mLeftScrollRun) {
							XuDebug.debug(TAG, "mLeftScrollRun");
							if (!mLeftAxisCircle) {
								mLeftScrollRun = false;
							}
							mHandler.sendEmptyMessage(LEFT_SCROLL_CODE);
						} else if (mRightScrollRun) {
							XuDebug.debug(TAG, "mRightScrollRun");
							if (!mLeftAxisCircle) {
								mRightScrollRun = false;
							}
							mHandler.sendEmptyMessage(RIGHT_SCROLL_CODE);
						} else if (mUpScrollRun) {
							XuDebug.debug(TAG, "mUpScrollRun");
							if (!mLeftAxisCircle) {
								mUpScrollRun = false;
							}
							mHandler.sendEmptyMessage(UP_SCROLL_CODE);
						} else if (mDownScrollRun) {
							XuDebug.debug(TAG, "mDownScrollRun");
							if (!mLeftAxisCircle) {
								mDownScrollRun = false;
							}
							mHandler.sendEmptyMessage(DOWN_SCROLL_CODE);
						} else if (mL1ScrollRun) {
							// L1 and R1 swipes always run once per trigger, whatever the circle
							// setting.
							mL1ScrollRun = false;
							mHandler.sendEmptyMessage(L1_SCROLL_CODE);
						} else if (mR1ScrollRun) {
							mR1ScrollRun = false;
							mHandler.sendEmptyMessage(R1_SCROLL_CODE);
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * BIND_AUTO_CREATE starts XuMouseService if needed; the connection callbacks set and clear
	 * mServer.
	 */
	private void bindXuService() {
		Intent in = new Intent(this, XuMouseService.class);
		bindService(in, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindXuService() {
		unbindService(mServiceConnection);
	}

	/**
	 * mServer is the only reference to the cursor service; it becomes null again if the service
	 * disconnects.
	 */
	private void initServiceConnection() {
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mServer = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mServer = IXuBinder.Stub.asInterface(service);
			}
		};
	}

	/**
	 * Runs on the thread that created it and turns the polling thread's codes into sends: 0 moves
	 * the mouse, 1 and 2 step the sticks, 3 and 4 lift them, and the negative codes run swipes.
	 */
	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:
					sendMousePosition();
					break;
				case 1:
					sendLeftAxisPosition(true);
					break;
				case 2:
					sendRightAxisPosition(true);
					break;
				case 3:
					sendLeftAxisPosition(false);
					break;
				case 4:
					sendRightAxisPosition(false);
					break;
				case DOWN_SCROLL_CODE:
					keySroll(mXuScrollDown, msg.what);
					break;
				case UP_SCROLL_CODE:
					keySroll(mXuScrollUp, msg.what);
					break;
				case RIGHT_SCROLL_CODE:
					keySroll(mXuScrollRight, msg.what);
					break;
				case LEFT_SCROLL_CODE:
					keySroll(mXuScrollLeft, msg.what);
					break;
				case L1_SCROLL_CODE:
					keySroll(mXuScrollL1, msg.what);
					break;
				case R1_SCROLL_CODE:
					keySroll(mXuScrollR1, msg.what);
					break;
				default:
					break;
				}
			}

		};
	}

	// Swipes from the scroll start to its end in SCROLL_SEND_POINT_COUNT steps
	private void keySroll(XuScroll scroll, int code) {
		// The swipe steps evenly along one axis. From 100 to 300 in 20 steps the touch moves to
		// 110, 120, up to 290, then lifts at 300. With a count of 1 or less, no middle points are
		// sent.
		mEmulator.sendPointer(scroll.mStartX, scroll.mStartY, code,
		                      -1);
		switch (scroll.mDirection) {
		case UP:
		case DOWN:
			for (int i = 1; i < SCROLL_SEND_POINT_COUNT; i++) {
				mEmulator.sendPointer(scroll.mStartX, scroll.mStartY
						+ (scroll.mEndY - scroll.mStartY)
						/ SCROLL_SEND_POINT_COUNT * i, code,
				                      -1);
			}
			mEmulator.sendPointer(scroll.mStartX, scroll.mEndY, code,
			                      MotionEvent.ACTION_UP);
			break;
		case LEFT:
		case RIGHT:
			for (int i = 1; i < SCROLL_SEND_POINT_COUNT; i++) {
				mEmulator.sendPointer(scroll.mStartX
						+ (scroll.mEndX - scroll.mStartX)
						/ SCROLL_SEND_POINT_COUNT * i, scroll.mStartY, code,
				                      -1);
			}
			mEmulator.sendPointer(scroll.mEndX, scroll.mStartY, code,
			                      MotionEvent.ACTION_UP);
			break;
		default:
			break;
		}

	}

	/**
	 * Moves the cursor by the current velocity; if L1 is holding, the held touch follows the
	 * cursor to its new position.
	 */
	private void sendMousePosition() {
		try {
			if (mServer.isShowing()) {
				mServer.move(mMouseX, mMouseY);
			}
			if (mShouldMove) {
				mEmulator.sendPointer(mServer.getX(), mServer.getY(),
				                      MOUSE_CODE, -1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one step and clamps to the landscape screen. From (900, 500) with a step of (10, -4)
	 * the next point is (910, 496). Release lifts there and resets to the start position.
	 */
	private void sendLeftAxisPosition(boolean moving) {
		if (moving) {
			mCurLeftAxisX += mLeftMoveX;
			mCurLeftAxisY += mLeftMoveY;
			if (mCurLeftAxisY > mHeight) {
				mCurLeftAxisY = mHeight;
			} else if (mCurLeftAxisY < 0) {
				mCurLeftAxisY = 0;
			}
			if (mCurLeftAxisX > mWidth) {
				mCurLeftAxisX = mWidth;
			} else if (mCurLeftAxisX < 0) {
				mCurLeftAxisX = 0;
			}
			mEmulator.sendPointer(mCurLeftAxisX, mCurLeftAxisY, LEFT_AXIS_CODE,
			                      -1);
		} else {
			mEmulator.sendPointer(mCurLeftAxisX, mCurLeftAxisY, LEFT_AXIS_CODE,
			                      MotionEvent.ACTION_UP);
			initLeftAxisMove();
		}
	}

	/**
	 * Unlike the left stick, leaving the screen makes the right stick lift and jump back to its
	 * start; the next in-range step then continues from there.
	 */
	private synchronized void sendRightAxisPosition(boolean moving) {
		if (moving) {
			mCurRightAxisX += mRightMoveX;
			mCurRightAxisY += mRightMoveY;
			// Hitting the top or bottom resets Y, and X only if it is also outside, before the
			// lift is sent.
			if (mCurRightAxisY >= mHeight || mCurRightAxisY <= 0) {
				mCurRightAxisY = mRightAxisStartY * mHeight;
				if (mCurRightAxisX >= mWidth || mCurRightAxisX < 0) {
					mCurRightAxisX = mRightAxisStartX * mWidth;
				}
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE, MotionEvent.ACTION_UP);
			} else if (mCurRightAxisX >= mWidth || mCurRightAxisX < 0) {
				mCurRightAxisX = mRightAxisStartX * mWidth;
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE, MotionEvent.ACTION_UP);
			} else {
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE, -1);
			}
		} else {
			mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE, MotionEvent.ACTION_UP);
			initRightAxisMove();
		}
	}

	/**
	 * Converts the stored start fractions into pixels; used at setup and after every lift.
	 */
	private void initLeftAxisMove() {
		mCurLeftAxisX = mWidth * mLeftAxisStartX;
		mCurLeftAxisY = mHeight * mLeftAxisStartY;
	}

	private void initRightAxisMove() {
		mCurRightAxisX = mWidth * mRightAxisStartX;
		mCurRightAxisY = mHeight * mRightAxisStartY;
	}

	/**
	 * Returns false only when no asset of that name exists, so init falls back to the generic
	 * keymap only in that case. A parse error is logged and still returns true.
	 */
	private boolean readKeymap(String name) {
		int len;
		AssetManager assets = getAssets();
		try {
			String[] files = assets.list("");
			len = files.length;
			int index = -1;
			// Asset names are compared exactly against the root listing before opening.
			for (int i = 0; i < len; i++) {
				if (files[i].equals(name)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return false;
			}
			InputStream assetFile = assets.open(files[index]);
			XuXmlHandler handler = new XuXmlHandler(this);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xreader = sp.getXMLReader();
			xreader.setContentHandler(handler);
			xreader.parse(new InputSource(assetFile));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Keymap positions arrive as screen fractions and are stored in pixels: x=0.25, y=0.5 on
	 * 1920x1080 gives (480, 540). Unknown key codes are ignored.
	 */
	@Override
	public void getButton(int keyCode, float x, float y) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			XuDebug.debug(TAG, "LEFT: x: " + x + " y: " + y);
			mLeftXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			XuDebug.debug(TAG, "RIGHT: x: " + x + " y: " + y);
			mRightXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			XuDebug.debug(TAG, "UP: x: " + x + " y: " + y);
			mUpXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			XuDebug.debug(TAG, "DOWN: x: " + x + " y: " + y);
			mDownXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
			XuDebug.debug(TAG, "A: x: " + x + " y: " + y);
			mAXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			XuDebug.debug(TAG, "B: x: " + x + " y: " + y);
			mBXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			XuDebug.debug(TAG, "X: x: " + x + " y: " + y);
			mXXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			XuDebug.debug(TAG, "Y: x: " + x + " y: " + y);
			mYXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			XuDebug.debug(TAG, "START: x: " + x + " y: " + y);
			mStartXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			XuDebug.debug(TAG, "L1: x: " + x + " y: " + y);
			mL1XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			XuDebug.debug(TAG, "L2: x: " + x + " y: " + y);
			mL2XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			XuDebug.debug(TAG, "R1: x: " + x + " y: " + y);
			mR1XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			XuDebug.debug(TAG, "R2: x: " + x + " y: " + y);
			mR2XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			XuDebug.debug(TAG, "SELECT: x: " + x + " y: " + y);
			mSelectXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		default:
			break;
		}
	}

	@Override
	public void getLeftAxis(float x, float y, float w, float h,
	                        boolean hasCenter) {
		XuDebug.i(TAG, "getLeftAxis: x =" + x + " y=" + y + " w=" + w
				+ " h=" + h + "hasCenter " + hasCenter);
		// The stick rectangle is stored in pixels; its centre and half sizes are what
		// dispatchGenericMotionEvent maps the stick onto.
		mXuLeftAxis = new XuAxis((int) (mWidth * x), (int) (mHeight * y), (int) (mWidth * w), (int) (mHeight * h), hasCenter);
	}

	@Override
	public void getRightAxis(float x, float y, float w, float h, boolean hasCenter) {
		XuDebug.i(TAG, "getRightAxis: x =" + x + " y=" + y + " w=" + w + " h=" + h + "hasCenter " + hasCenter);
		mXuRightAxis = new XuAxis((int) (mWidth * x), (int) (mHeight * y),
				(int) (mWidth * w), (int) (mHeight * h), hasCenter);
	}

	/**
	 * Each swipe keeps start and end in pixels; the keymap fractions are scaled by width for X and
	 * by height for Y.
	 */
	@Override
	public void getButtonScroll(int keycode, float startX, float endX,
	                            float startY, float endY, boolean need_hold) {
		switch (keycode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			XuDebug.debug(TAG, "UP: start_y: " + startY + " end_y: "
					+ endY);
			mXuScrollUp = new XuScroll((int) (mWidth * startX), (int) (mWidth * endX), (int) (mHeight * startY), (int) (mHeight * endY), need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			XuDebug.debug(TAG, "down: start_y: " + startY + " end_y: "
					+ endY);
			mXuScrollDown = new XuScroll((int) (mWidth * startX), (int) (mWidth * endX), (int) (mHeight * startY), (int) (mHeight * endY), need_hold);
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			XuDebug.debug(TAG, "LEFT: start_x: " + startX + " endx: "
					+ endX);
			mXuScrollLeft = new XuScroll((int) (mWidth * startX), (int) (mWidth * endX), (int) (mHeight * startY), (int) (mHeight * endY), need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			XuDebug.debug(TAG, "LEFT: start_x: " + startX + " endx: "
					+ endX);
			mXuScrollRight = new XuScroll((int) (mWidth * startX), (int) (mWidth * endX), (int) (mHeight * startY), (int) (mHeight * endY), need_hold);
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			XuDebug.debug(TAG, "getButtonScroll L1: start_y: "
					+ startY + " end_y: " + endY);
			mXuScrollL1 = new XuScroll((int) (mWidth * startX), (int) (mWidth * endX), (int) (mHeight * startY), (int) (mHeight * endY), need_hold);
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			XuDebug.debug(TAG, "getButtonScroll R1: start_y: "
					+ startY + " end_y: " + endY);
			mXuScrollR1 = new XuScroll((int) (mWidth * startX), (int) (mWidth * endX), (int) (mHeight * startY), (int) (mHeight * endY), need_hold);
			break;

		default:
			break;
		}
	}

	/**
	 * Makes left stick swipes repeat every poll tick for as long as the stick stays pushed.
	 */
	@Override
	public void getLeftAxisCircle() {
		mLeftAxisCircle = true;
	}

	@Override
	public void getPointCount(int count) {
		XuDebug.debug(TAG, "getPointCount: " + count);
		SCROLL_SEND_POINT_COUNT = count;
	}

	/**
	 * Turns on move mode for the left stick and puts the current point at its start, so the first
	 * step starts from the configured spot.
	 */
	@Override
	public void getLeftAxisMove(float startx, float starty, int moveX,
	                            int moveY, boolean manuRelease) {
		XuDebug.debug(TAG, "getLeftAxisMove: start_x: " + startx + " starty: " + starty);
		mLeftAxisStartX = startx;
		mLeftAxisStartY = starty;
		mMaxLeftAixsXMove = moveX;
		mMaxLeftAixsYMove = moveY;
		mIsLefttAxisManuReealse = manuRelease;
		initLeftAxisMove();
		mLeftAxisMove = true;
	}

	@Override
	public void getRightAxisMove(float startx, float starty, int moveX, int moveY, boolean manuRelease) {
		XuDebug.debug(TAG, "getRightAxisMove: start_x: " + startx + " starty: " + starty);
		mRightAxisStartX = startx;
		mRightAxisStartY = starty;
		mMaxRightAixsXMove = moveX;
		mMaxRightAixsYMove = moveY;
		mIsRightAxisManuReealse = manuRelease;
		initRightAxisMove();
		mRightAxisMove = true;
	}

	@Override
	public void enableHat() {
		isHatEnable = true;
	}

	@Override
	public void enableAxisKey() {
		isAxisKeyEnable = true;
	}

	/**
	 * Rebuilds the event with a new key code and device id -1, keeping its timing and flags, and
	 * injects it.
	 */
	private void sendKeyCode(int keyCode, KeyEvent event) {
		KeyEvent keyevent = new KeyEvent(event.getDownTime(),
		                                 event.getEventTime(), event.getAction(), keyCode, event.getRepeatCount(),
		                                 event.getMetaState(), -1, event.getScanCode(), event.getFlags());
		sendKeyCode(keyevent);
	}

	/**
	 * Builds a key event from a trigger motion: repeat count and scan code are 0, and the action
	 * is the one given.
	 */
	private void sendKeyCode(int keyCode, MotionEvent event, int action) {
		KeyEvent keyevent = new KeyEvent(event.getDownTime(),
		                                 event.getEventTime(), action, keyCode, 0,
		                                 event.getMetaState(), -1, 0, event.getFlags());
		sendKeyCode(keyevent);
	}

	private ExecutorService mExecutorService;

	/**
	 * Injection runs on a single worker thread, off the main thread, where sendKeySync may not be
	 * called. Events go out one at a time in the order given.
	 */
	protected void sendKeyCode(final KeyEvent event) {
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeySync(event);
				} catch (Exception e) {
					Log.e("Exception when sendPointerSync", e.toString());
				}
			}
		});
	}

	// -----添加悬浮窗

	Boolean mCoverAdd = false;

	/**
	 * The mCoverAdd flag keeps the overlay from being added twice or removed when absent, since
	 * the WindowManager calls are not repeatable.
	 */
	public void addCover() {
		synchronized (mCoverAdd) {
			if (!mCoverAdd) {
				mCoverAdd = true;
				mWindowManager.addView(mButton, mLayoutParams);
				XuUtil.showVirtualMenu(this);
			}
		}
	}

	public void removeCover() {
		synchronized (mCoverAdd) {
			if (mCoverAdd) {
				mWindowManager.removeView(mButton);
				mCoverAdd = false;
			}
		}
	}

	/**
	 * Set by the forceClose callback; nothing in this class reads it.
	 */
	boolean isForceClose = false;

	@Override
	public void forceClose() {
		isForceClose = true;
	}
}
