/*
 * Turns gamepad input into simulated touches on the screen, using button, stick and swipe
 * positions read from an XML keymap asset. During init the keymap is parsed, and its callbacks
 * (getButton, getLeftAxis, getButtonScroll and the others) turn fractional coordinates into pixels
 * using the screen size. Key and motion dispatch then either call XuEmulator.sendPointer at once
 * or set run flags. A background loop polls those flags every 50 ms and posts messages to a
 * main-thread Handler, which sends the drag and swipe pointer sequences. A bound XuMouseService
 * provides an on-screen cursor; while that cursor is showing, the right stick and L1 drive it
 * instead of the game mapping.
 */
package com.gallero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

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

public class XuBaseActivity extends Activity implements XuXmlCallback {
	private final String TAG = "XuBaseActivity";

	// axis can change 0-0.005; 0.5-1.0; -0.5 - -1.0
	private final float AxisZero = (float) 0.005;
	/**
	 * Deflection at or beyond +0.5 (or -0.5 for the next field) presses a D-pad key in
	 * parserAxisKey; the key is released only back inside AxisZero, so values between the two
	 * thresholds change nothing.
	 */
	private final float AxisPAct = (float) 0.5;
	private final float AxisNAct = (float) -0.5;

	/**
	 * Cursor speed per 50 ms poll at full deflection; for example Z = 0.5 gives mMouseX = 10, so
	 * each tick passes 10 to mServer.move.
	 */
	private final int MaxMouseMove = 20; // mouse move

	/**
	 * These negative codes serve as the pointer id given to sendPointer and, for scrolls, as the
	 * Handler message code; being negative they cannot collide with message codes 0 to 4 in
	 * initHandler.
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

	/**
	 * Number of steps in a keySroll swipe, replaced by getPointCount when the keymap sets it.
	 */
	private int SCROLL_SEND_POINT_COUNT = 20; // point

	private Thread mMouseThread;

	/**
	 * Keymap asset names; init picks the mdip or hdip file by display scaledDensity and falls back
	 * to the plain name when that file is absent.
	 */
	private final String XU_KEYMAP = "xu_keymap.xml";
	private final String XU_KEYMAP_MDIP = "xu_keymap_mdip.xml";
	private final String XU_KEYMAP_HDIP = "xu_keymap_hdip.xml";

	/**
	 * Screen size in pixels, set in init before the keymap is read, because every keymap callback
	 * multiplies its fractions by these values.
	 */
	private int mHeight, mWidth;

	/**** Left Axis: Move **********/
	private boolean mLeftAxisCircle = false;
	/**
	 * Pixels the left drag moves per poll at full deflection, set by getLeftAxisMove.
	 */
	private int mMaxLeftAixsXMove = 20;
	private int mMaxLeftAixsYMove = 20;
	/**
	 * Set by getLeftAxisMove; when there is no left axis pad, the left stick then drives a free
	 * drag instead of scroll swipes.
	 */
	private boolean mLeftAxisMove = false;
	/**
	 * Set from the motion handler and read by the poll loop, which posts move messages while it is
	 * true.
	 */
	private boolean mLeftAxisRun = false;
	/**
	 * True while the left stick is centred; the poll loop then posts the release message and
	 * clears mLeftAxisRun.
	 */
	private boolean mLefttAxisRelease = true;
	/**
	 * When true the poll loop does not release the drag on its own; the A button posts the release
	 * message instead.
	 */
	private boolean mIsLefttAxisManuReealse = false;

	/**
	 * Current left drag point in pixels, clamped to the screen in sendLeftAxisPosition and reset
	 * from the start fractions on release.
	 */
	private float mCurLeftAxisX = 0;
	private float mCurLeftAxisY = 0;
	private float mLeftMoveX = 0;
	private float mLeftMoveY = 0;
	/**
	 * Start point as a fraction of screen width and height, as given by the keymap.
	 */
	private float mLeftAxisStartX = 0;
	private float mLeftAxisStartY = 0;

	/**** Right Axis: Move **********/
	private int mMaxRightAixsXMove = 20;
	private int mMaxRightAixsYMove = 20;
	private boolean mRightAxisMove = false;
	private boolean mRightAxisRun = false;
	private boolean mRightAxisRelease = true;
	private boolean mIsRightAxisManuReealse = false;

	private float mCurRightAxisX = 0;
	private float mCurRightAxisY = 0;
	private float mRightMoveX = 0;
	private float mRightMoveY = 0;
	private float mRightAxisStartX = 0;
	private float mRightAxisStartY = 0;

	/**
	 * True while L1 is held with the cursor showing, so each cursor move also drags the touch to
	 * the new cursor position.
	 */
	private boolean mShouldMove = false;

	/**
	 * Run flags written by input dispatch and consumed by the poll thread; circle mode keeps the
	 * direction scroll flags set so swipes repeat.
	 */
	private boolean mMouseRun = false;
	private boolean mLeftScrollRun = false;
	private boolean mRightScrollRun = false;
	private boolean mUpScrollRun = false;
	private boolean mDownScrollRun = false;
	private boolean mL1ScrollRun = false;
	private boolean mR1ScrollRun = false;

	/**
	 * Cursor delta applied to mServer on each poll while mMouseRun is set.
	 */
	private float mMouseX = 0;
	private float mMouseY = 0;

	/**
	 * Stops the poll loop; onDestroy sets it before unbinding the service.
	 */
	private boolean isDestroy = false;

	private XuEmulator mEmulator;
	/**
	 * Screen positions in pixels for mapped keys; a null key means the keymap had no entry and the
	 * key falls back to mIdleKeyValue.
	 */
	private XuKey mLeftXuKey, mRightXuKey, mUpXuKey, mDownXuKey, mAXuKey,
			mBXuKey, mXXuKey, mYXuKey, mStartXuKey, mSelectXuKey, mR1XuKey,
			mL1XuKey, mR2XuKey, mL2XuKey;
	private XuAxis mXuLeftAxis, mXuRightAxis;
	private XuScroll mXuScrollLeft, mXuScrollRight, mXuScrollUp, mXuScrollDown,
			mXuScrollL1, mXuScrollR1;
	/**
	 * Latches so that a held full deflection starts one swipe; they clear when that axis returns
	 * inside the dead zone.
	 */
	private boolean mXScrolled, mYScrolled;

	/**
	 * Single worker for injected key events: Instrumentation.sendKeySync cannot run on the main
	 * thread, and one thread keeps the events in order.
	 */
	private ExecutorService mExecutorService;

	/**
	 * Created in initHandler on the main thread, so messages posted by the poll thread run their
	 * sendPointer calls on the main thread.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	private ServiceConnection mServiceConnection;
	/**
	 * Cursor service interface; null until onServiceConnected and again after a disconnect, so
	 * callers check it first.
	 */
	private IXuBinder mServer;
	private XuGamePadsMonitor mGamePadsMonitor;
	/**
	 * Return value for keys with no mapping: true consumes the key, false passes it on to the
	 * default dispatch.
	 */
	private boolean mIdleKeyValue = false;
	/**
	 * When true, key events from real devices that the monitor maps to a player are re-injected as
	 * key events instead of touches.
	 */
	private boolean isSendNewKey = false;
	/**
	 * Trigger latches so that GAS and BRAKE send one down at full press and one up at zero.
	 */
	private boolean isGasDown = false;
	private boolean isBreakDown = false;
	/**
	 * Lock object for motion2Key.
	 */
	private Boolean mMotionSync = new Boolean(true);
	/**
	 * When true, D-pad key events are turned into touches even with the hat enabled.
	 */
	private boolean isHatEqualsFour = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onPause() {
		// The emulator is paused while the cursor shows, so it is resumed before the cursor is
		// dismissed on pause.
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
		mGamePadsMonitor.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGamePadsMonitor.onResume();
		XuUtil.showVirtualMenu(this);
	}

	@Override
	protected void onDestroy() {
		// Set before unbinding so the poll loop stops on its next check, within about 50 ms.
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
	 * Per-direction latches for the hat; a down is sent once per press, and an up only after a
	 * matching down.
	 */
	boolean mLeftDown = false;
	boolean mRightDown = false;
	boolean mUpDown = false;
	boolean mDownDown = false;
	/**
	 * Same latches for the left stick when it stands in for the D-pad.
	 */
	private boolean mAxisLeftDown = false;
	private boolean mAxisRightDown = false;
	private boolean mAxisUpDown = false;
	private boolean mAxisDownDown = false;

	/**
	 * Set by enableHat and enableAxisKey from the keymap.
	 */
	boolean isHatEnable = false;
	boolean isAxisKeyEnable = false;
	/**
	 * Set by the forceClose keymap callback.
	 */
	boolean isForceClose = false;

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Hat and trigger handling run first on every motion event, whatever the cursor state.
		parserHatKey(ev);
		motion2Key(ev);
		// Z and RZ are read as the right stick; RX replaces RZ when its magnitude is larger, for
		// example RZ = 0.1 and RX = -0.8 give RZ = -0.8.
		float Z = ev.getAxisValue(MotionEvent.AXIS_Z);
		float RZ = ev.getAxisValue(MotionEvent.AXIS_RZ);
		float RX = ev.getAxisValue(MotionEvent.AXIS_RX);
		if (Math.abs(RZ) < Math.abs(RX))
			RZ = RX;
		float X = ev.getAxisValue(MotionEvent.AXIS_X);
		float Y = ev.getAxisValue(MotionEvent.AXIS_Y);
		XuDebug.i(TAG, "RZ:" + RZ + " Z: " + Z);
		try {
			// With the cursor showing, the right stick sets the cursor speed, every drag and
			// scroll flag is cleared so the poll loop only moves the cursor, and the event is
			// consumed before the left stick is handled.
			if (mServer != null && mServer.isShowing()) {

				if (Math.abs(Z) > AxisZero || Math.abs(RZ) > AxisZero) {
					mMouseY = MaxMouseMove * RZ;
					mMouseX = MaxMouseMove * Z;
					mMouseRun = true;
				} else {
					mMouseRun = false;
				}
				mXScrolled = false;
				mYScrolled = false;
				mLeftScrollRun = false;
				mRightScrollRun = false;
				mUpScrollRun = false;
				mDownScrollRun = false;
				mLeftAxisRun = false;
				mRightAxisRun = false;
				return true;
			} else {
				mMouseRun = false;

				// Right pad mapping: the stick value moves the touch from the pad centre by up to
				// half its size, for example mX = 100, mW = 200 and Z = 0.5 give x = 100 + 100 +
				// 50 = 250.
				if (mXuRightAxis != null && RZ <= 1f && Z <= 1f) {

					float x = mXuRightAxis.mX + (mXuRightAxis.mW) / 2 + Z
							* (mXuRightAxis.mW / 2f);
					float y = mXuRightAxis.mY + (mXuRightAxis.mH) / 2 + RZ
							* (mXuRightAxis.mH / 2f);
					// Action 1 ends the touch and -1 presses or moves it, matching the release
					// paths in sendLeftAxisPosition; a centred stick marks the pad idle and lifts
					// the touch.
					if (Math.abs(Z) < AxisZero && Math.abs(RZ) < AxisZero) {
						mXuRightAxis.isIdle = true;
						mEmulator.sendPointer(x, y, RIGHT_AXIS_CODE, 1);
					} else {
						// Leaving idle on a pad with a centre first presses at the pad centre, so
						// the drag starts there before it moves to the stick position.
						if (mXuRightAxis.isIdle && mXuRightAxis.mHasCenter) {
							mXuRightAxis.isIdle = false;
							mEmulator.sendPointer(mXuRightAxis.mX
									+ (mXuRightAxis.mW) / 2, mXuRightAxis.mY
									+ (mXuRightAxis.mH) / 2, RIGHT_AXIS_CODE,
									-1);
						}
						mEmulator.sendPointer(x, y, RIGHT_AXIS_CODE, -1);
					}

				} else if (mRightAxisMove) {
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

		// When the left stick acts as the D-pad, parserAxisKey handles it and the event is
		// consumed, skipping pad, drag and scroll handling.
		if (isAxisKeyEnable) {

			parserAxisKey(ev);
			return true;
		}
		// Same centre-plus-offset mapping as the right pad; with a centre the pointer is handed to
		// XuHandler with 50 rather than sent directly.
		if (mXuLeftAxis != null && X <= 1f && Y <= 1f) {

			float x = mXuLeftAxis.mX + (mXuLeftAxis.mW) / 2 + X
					* (mXuLeftAxis.mW / 2f);
			float y = mXuLeftAxis.mY + (mXuLeftAxis.mH) / 2 + Y
					* (mXuLeftAxis.mH / 2f);
			if (Math.abs(X) < AxisZero && Math.abs(Y) < AxisZero) {
				mXuLeftAxis.isIdle = true;
				if (mXuLeftAxis.mHasCenter) {
					new XuHandler(x, y, LEFT_AXIS_CODE, 1, mEmulator)
							.start(50);
				} else {

					mEmulator.sendPointer(x, y, LEFT_AXIS_CODE, 1);
				}
			} else {
				if (mXuLeftAxis.isIdle && mXuLeftAxis.mHasCenter) {
					mXuLeftAxis.isIdle = false;
					mEmulator.sendPointer(
							mXuLeftAxis.mX + (mXuLeftAxis.mW) / 2,
							mXuLeftAxis.mY + (mXuLeftAxis.mH) / 2,
							LEFT_AXIS_CODE, -1);
				}
				if (mXuLeftAxis.mHasCenter) {
					new XuHandler(x, y, LEFT_AXIS_CODE, -1, mEmulator)
							.start(50);
				} else {
					mEmulator.sendPointer(x, y, LEFT_AXIS_CODE, -1);
				}

			}

		} else if (mLeftAxisMove) {
			if (Math.abs(X) > AxisZero || Math.abs(Y) > AxisZero) {
				mLeftMoveX = mMaxLeftAixsXMove * X;
				mLeftMoveY = mMaxLeftAixsYMove * Y;
				mLefttAxisRelease = false;
				mLeftAxisRun = true;
			} else {
				mLefttAxisRelease = true;
			}
		} else {

			// Scroll swipes start only at exact full deflection; X is tested before Y, and the
			// else-if chain starts at most one swipe per event.
			if (X == -1 && mXuScrollLeft != null && !mXScrolled) {
				mXScrolled = true;
				mLeftScrollRun = true;
			} else if (X == 1 && mXuScrollRight != null && !mXScrolled) {
				mXScrolled = true;
				mRightScrollRun = true;
			} else if (Y == -1 && mXuScrollUp != null && !mYScrolled) {
				mYScrolled = true;
				mUpScrollRun = true;
			} else if (Y == 1 && mXuScrollDown != null && !mYScrolled) {
				mYScrolled = true;
				mDownScrollRun = true;
			}

			// Back in the dead zone the latch clears; in circle mode the run flags are cleared
			// here, because the poll loop leaves them set to repeat the swipe.
			if (Math.abs(X) < AxisZero) {
				mXScrolled = false;
				if (mLeftAxisCircle) {
					mLeftScrollRun = false;
					mRightScrollRun = false;
				}
			}
			if (Math.abs(Y) < AxisZero) {
				mYScrolled = false;
				if (mLeftAxisCircle) {
					mUpScrollRun = false;
					mDownScrollRun = false;
				}
			}
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	/**
	 * Hat values are -1, 0 or 1; a key down is sent at the key's position when the hat moves to a
	 * direction and a key up when it returns to 0.
	 */
	private void parserHatKey(MotionEvent ev) {
		if (isHatEnable) {

			if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == -1 && mLeftXuKey != null
					&& !mLeftDown) {

					mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
							0, 0, 0, 0, 0,0));
					mLeftDown = true;
			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 0 && mLeftXuKey != null
					&& mLeftDown) {

					mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT,
							0, 0, 0, 0, 0,0));
					
					mLeftDown = false;
			}

			if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 1 && mRightXuKey != null
					&& !mRightDown) {

					mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
							0, 0, 0, 0, 0,0));
					mRightDown = true;
			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 0 && mRightXuKey != null
					&& mRightDown) {

					mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0,
							0, 0, 0, 0,0));
					mRightDown = false;
				
			}

			if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == -1 && mUpXuKey != null
					&& !mUpDown) {

					mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP,
							0, 0, 0, 0, 0,0));
					mUpDown = true;

			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0 && mUpXuKey != null
					&& mUpDown) {
					
					mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0, 0,
							0, 0, 0,0));
				
					mUpDown = false;
				
			}

			if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 1 && mDownXuKey != null
					&& !mDownDown) {
					mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
							0, 0, 0, 0, 0,0));
					mDownDown = true;

			} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0 && mDownXuKey != null
					&& mDownDown) {

					mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0,
							0, 0, 0, 0,0));
					
					mDownDown = false;
			}
		}
	}

	/**
	 * Left stick as D-pad with hysteresis: for example X = -0.6 presses left, -0.3 does nothing,
	 * and 0.001 releases it.
	 */
	private void parserAxisKey(MotionEvent ev) {
		if (isAxisKeyEnable) {

			if (!mAxisLeftDown && ev.getAxisValue(MotionEvent.AXIS_X) <= AxisNAct && mLeftXuKey != null) {

				mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos, new KeyEvent(
						ev.getDownTime(), ev.getEventTime(),
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0,
						0, 0, 0,0));
				mAxisLeftDown = true;
			} else if (mAxisLeftDown && Math.abs(ev.getAxisValue(MotionEvent.AXIS_X)) <= AxisZero
					&& mLeftXuKey != null) {

					mEmulator.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(), KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0,0));
					mAxisLeftDown = false;
				
			}

			if (!mAxisRightDown && ev.getAxisValue(MotionEvent.AXIS_X) >= AxisPAct && mRightXuKey != null) {

					mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
							0, 0, 0, 0, 0,0));
					mAxisRightDown = true;
			} else if (mAxisRightDown && Math.abs(ev.getAxisValue(MotionEvent.AXIS_X)) <= AxisZero
					&& mRightXuKey != null) {

					mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(), KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0,0));
					mAxisRightDown = false;
				
			}

			if (!mAxisUpDown && ev.getAxisValue(MotionEvent.AXIS_Y) <= AxisNAct && mUpXuKey != null) {

					mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0,
							0, 0, 0, 0,0));
					mAxisUpDown = true;

			} else if (mAxisUpDown && Math.abs(ev.getAxisValue(MotionEvent.AXIS_Y)) <= AxisZero
					&& mUpXuKey != null) {
					
					mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(), KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, 0,0));
					
					mAxisUpDown = false;
			}

			if (!mAxisDownDown && ev.getAxisValue(MotionEvent.AXIS_Y) >= AxisPAct && mDownXuKey != null) {

					mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
							new KeyEvent(ev.getDownTime(), ev.getEventTime(),
									KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0,0));
					mAxisDownDown = true;

			} else if (mAxisDownDown && ev.getAxisValue(MotionEvent.AXIS_Y) <= AxisZero
					&& mDownXuKey != null) {

					mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos, new KeyEvent(
							ev.getDownTime(), ev.getEventTime(), KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0,0));
					
					mAxisDownDown = false;
				
			}

		}
	}

	/**
	 * Full trigger press (1) sends a player key down and return to 0 sends the up; the latch
	 * changes even when the monitor finds no player mapping.
	 */
	private void motion2Key(MotionEvent ev) {
		synchronized (mMotionSync) {

			float GAS = ev.getAxisValue(MotionEvent.AXIS_GAS);
			if (GAS == 1 && !isGasDown) {
				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
						MotionEvent.AXIS_GAS);
				if (mGamePadsMonitor.getPlayerMotionEvent(player)) {
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_DOWN);
				}
				isGasDown = true;
			} else if (GAS == 0 && isGasDown) {
				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
						MotionEvent.AXIS_GAS);
				if (mGamePadsMonitor.getPlayerMotionEvent(player))
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_UP);
				isGasDown = false;
			}

			float BRAKE = ev.getAxisValue(MotionEvent.AXIS_BRAKE);
			if (BRAKE == 1 && !isBreakDown) {
				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
						MotionEvent.AXIS_BRAKE);
				if (mGamePadsMonitor.getPlayerMotionEvent(player))
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_DOWN);
				isBreakDown = true;
			} else if (BRAKE == 0 && isBreakDown) {
				XuPlayerMotionEvent player = new XuPlayerMotionEvent(ev,
						MotionEvent.AXIS_BRAKE);
				if (mGamePadsMonitor.getPlayerMotionEvent(player))
					sendKeyCode(player.pKeyCode, ev, KeyEvent.ACTION_UP);
				isBreakDown = false;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean ret = true;
		// The wrapper takes the mapped player key code from mGamePadsMonitor; the switch below
		// uses pKeyCode rather than the raw code.
		XuPlayerKeyEvent ev = new XuPlayerKeyEvent(event);

		// Old xml is send by sendPointer
		if (isSendNewKey) {

			if (event.getDeviceId() != -1
					&& mGamePadsMonitor.getPlayerKeyEvent(ev)) {
				sendKeyCode(ev.pKeyCode, event);
				return true;
			}
		} else {
			mGamePadsMonitor.getPlayerKeyEvent(ev);
		}
		// Only events with repeat count 0 reach the switch; auto-repeats leave ret true and are
		// consumed.
		if (event.getRepeatCount() == 0)

			switch (ev.pKeyCode) {
			// if use btn return key to exit
			case KeyEvent.KEYCODE_BACK:
				// Back either finishes the activity when XuUtil.needForceBack says so or goes to
				// the default handling.
				if (XuUtil.needForceBack(this)) {
					finish();
					return true;
				}
				return super.dispatchKeyEvent(event);
			case KeyEvent.KEYCODE_DPAD_UP:
				XuDebug.debug(TAG, "KEYCODE_DPAD_UP");
				// D-pad keys become touches only when the hat is off, or isHatEqualsFour is set,
				// so parserHatKey and this path do not both press the same key.
				if (mUpXuKey != null && (!isHatEnable || isHatEqualsFour))
					mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				XuDebug.debug(TAG, "KEYCODE_DPAD_DOWN");
				if (mDownXuKey != null && (!isHatEnable || isHatEqualsFour))
					mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
							event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				XuDebug.debug(TAG, "KEYCODE_DPAD_RIGHT");
				if (mRightXuKey != null && (!isHatEnable || isHatEqualsFour))
					mEmulator.sendPointer(mRightXuKey.mXPos,
							mRightXuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				XuDebug.debug(TAG, "KEYCODE_DPAD_LEFT");
				if (mLeftXuKey != null && (!isHatEnable || isHatEqualsFour))
					mEmulator
							.sendPointer(mLeftXuKey.mXPos, mLeftXuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Centre is never consumed here and goes to the default handling.
				ret = false;
				break;
			case KeyEvent.KEYCODE_BUTTON_A:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_A");
				// In manual-release mode, A lifts a held stick drag by posting the release
				// message; A is still sent as its own touch afterwards.
				if (mIsLefttAxisManuReealse)
					mHandler.sendEmptyMessage(3);
				if (mIsRightAxisManuReealse)
					mHandler.sendEmptyMessage(4);
				if (mAXuKey != null)
					mEmulator.sendPointer(mAXuKey.mXPos, mAXuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_B");
				if (mBXuKey != null)
					mEmulator.sendPointer(mBXuKey.mXPos, mBXuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_X");
				if (mXXuKey != null)
					mEmulator.sendPointer(mXXuKey.mXPos, mXXuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_BUTTON_Y:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_Y");
				if (mYXuKey != null) {
					mEmulator.sendPointer(mYXuKey.mXPos, mYXuKey.mYPos, event);
				} else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_BUTTON_START:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_START");
				if (mStartXuKey != null) {
					mEmulator.sendPointer(mStartXuKey.mXPos,
							mStartXuKey.mYPos, event);
				} else {
					ret = mIdleKeyValue;
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_SELECT");
				if (mSelectXuKey != null)
					mEmulator.sendPointer(mSelectXuKey.mXPos,
							mSelectXuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_R1");
				// R1 prefers a mapped key; otherwise a swipe without hold runs on key down, while
				// a hold swipe presses at its start on down and runs the swipe on up.
				if (mR1XuKey != null)
					mEmulator.sendPointer(mR1XuKey.mXPos, mR1XuKey.mYPos, event);
				else if (mXuScrollR1 != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (!mXuScrollR1.mNeedHold)
							mR1ScrollRun = true;
						else {
							mEmulator.sendPointer(mXuScrollR1.mStartX,
									mXuScrollR1.mStartY, R1_SCROLL_CODE, -1);
						}
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						if (mXuScrollR1.mNeedHold) {
							mR1ScrollRun = true;
						}
					}
				} else
					ret = mIdleKeyValue;
				break;

			case KeyEvent.KEYCODE_BUTTON_L1:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_L1");
				// With the cursor showing, L1 presses and lifts a touch at the cursor, and the
				// break skips the L1 mapping; when it is hidden, the mapping below applies.
				if (mServer != null) {

					try {
						if (mServer.isShowing()) {
							XuDebug.i(TAG, "x: " + mServer.getX() + "y: "
									+ mServer.getY());
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								mShouldMove = true;
								mEmulator.sendPointer(mServer.getX(),
										mServer.getY(), MOUSE_CODE, -1);
							} else if (event.getAction() == KeyEvent.ACTION_UP) {
								mShouldMove = false;
								mEmulator.sendPointer(mServer.getX(),
										mServer.getY(), MOUSE_CODE, 1);

							}

							break;

						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
				if (mL1XuKey != null)
					mEmulator.sendPointer(mL1XuKey.mXPos, mL1XuKey.mYPos, event);
				else if (mXuScrollL1 != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (!mXuScrollL1.mNeedHold)
							mL1ScrollRun = true;
						else {
							mEmulator.sendPointer(mXuScrollL1.mStartX,
									mXuScrollL1.mStartY, L1_SCROLL_CODE, -1);
						}
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						if (mXuScrollL1.mNeedHold) {
							mL1ScrollRun = true;
						}
					}
				}

				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_BUTTON_L2:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_L2");
				if (mL2XuKey != null)
					mEmulator.sendPointer(mL2XuKey.mXPos, mL2XuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_BUTTON_R2:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_R2");
				if (mR2XuKey != null)
					mEmulator.sendPointer(mR2XuKey.mXPos, mR2XuKey.mYPos, event);
				else
					ret = mIdleKeyValue;
				break;
			case KeyEvent.KEYCODE_MENU:
				// When XuUtil.isCIBN reports true, Menu goes to the default handling; otherwise
				// releasing it opens the menu overlay.
				if(XuUtil.isCIBN(this))
					return super.dispatchKeyEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startFaq();
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_MODE:
				// Mode toggles the cursor: hiding it resumes the emulator and clears every run
				// flag so that no stale drag or swipe replays, and showing it pauses the emulator
				// first.
				if (event.getAction() == KeyEvent.ACTION_UP && !XuUtil.isCIBN(this)) {
					if (mServer != null)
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
								mServer.show();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
				}
				break;
			default:
				XuDebug.debug(TAG, "DEFAULT: " + event.getKeyCode());
				ret = false;
				break;
			}

		// Unconsumed keys (ret false) go to the default dispatch.
		return ret ? ret : super.dispatchKeyEvent(event);
	}

	/**
	 * Setup order matters: the handler and runnable exist before the poll thread starts, and
	 * mWidth and mHeight are set before readKeymap because the keymap callbacks scale by them.
	 */
	private void init() {
		mGamePadsMonitor = new XuGamePadsMonitor(this, null);
		mExecutorService = Executors.newSingleThreadExecutor();
		isSendNewKey = XuUtil.isSendNewKey(this);
		isHatEqualsFour = XuUtil.isHatEqualsFour(this);
		XuDebug.debug(TAG, "isHatEqualsFour: "+isHatEqualsFour);
		isDestroy = false;
		initRunnable();
		initHandler();
		initServiceConnection();
		mEmulator = new XuEmulator();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float _SCALE = getResources().getDisplayMetrics().density;

		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;
		XuDebug.debug(TAG, "w: " + mWidth + " h: " + mHeight + " scale: "
				+ _SCALE + " de:" + dm.densityDpi);
		// scaledDensity 1 tries the mdip keymap and 1.5 the hdip one; readKeymap returns false
		// only when the asset is missing, which triggers the plain keymap fallback.
		if (dm.scaledDensity == 1) {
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
		bindXuService();
		// Read after the keymap, before any key can arrive.
		mIdleKeyValue = XuUtil.getIdleKeyValue(this);

		// The poll loop runs at maximum thread priority to keep the 50 ms drag and swipe cadence.
		mMouseThread = new Thread(mRunnable);
		mMouseThread.setPriority(Thread.MAX_PRIORITY);
		mMouseThread.start();
	}

	/**
	 * The menu is scaled against a 1920x1080 layout using the smaller ratio; for example 1280x800
	 * gives 0.667 wide and 0.741 high, so it uses 0.667.
	 */
	private void startFaq() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale;
		float scalew = (float) dm.widthPixels / 1920;
		float scaleh = (float) dm.heightPixels / 1080;
		if(scalew > scaleh) scale = scaleh; else scale = scalew;
		new XuMenu(XuBaseActivity.this, mGamePadsMonitor,scale) {
			@Override
			public void quitGame() {
				XuBaseActivity.this.finish();
			}
		}.show();
	}

	/**
	 * Poll loop every 50 ms: while the cursor moves nothing else is posted; both drags may post in
	 * one tick; scroll swipes use else-if, so at most one swipe is posted per tick.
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

						if (mLeftAxisRun) {
							XuDebug.debug(TAG, "mLeftAxisRun");
							// A released stick posts one release, unless manual release is set,
							// and stops the drag; otherwise it posts a move step.
							if (mLefttAxisRelease) {
								if (!mIsLefttAxisManuReealse)
									mHandler.sendEmptyMessage(3);
								mLeftAxisRun = false;
							} else {
								mHandler.sendEmptyMessage(1);

							}
						}
						if (mRightAxisRun) {
							XuDebug.debug(TAG, "mRightAxisRun");
							if (mRightAxisRelease) {
								if (!mIsRightAxisManuReealse)
									mHandler.sendEmptyMessage(4);
								mRightAxisRun = false;
							} else {
								mHandler.sendEmptyMessage(2);

							}
						}
						if (mLeftScrollRun) {
							XuDebug.debug(TAG, "mLeftScrollRun");
							// Outside circle mode a direction swipe is one-shot; in circle mode it
							// repeats every tick until the stick returns to the dead zone. L1 and
							// R1 swipes are always one-shot.
							if (!mLeftAxisCircle)
								mLeftScrollRun = false;
							mHandler.sendEmptyMessage(LEFT_SCROLL_CODE);
						} else if (mRightScrollRun) {
							XuDebug.debug(TAG, "mRightScrollRun");
							if (!mLeftAxisCircle)
								mRightScrollRun = false;
							mHandler.sendEmptyMessage(RIGHT_SCROLL_CODE);
						} else if (mUpScrollRun) {
							XuDebug.debug(TAG, "mUpScrollRun");
							if (!mLeftAxisCircle)
								mUpScrollRun = false;
							mHandler.sendEmptyMessage(UP_SCROLL_CODE);
						} else if (mDownScrollRun) {
							XuDebug.debug(TAG, "mDownScrollRun");
							if (!mLeftAxisCircle)
								mDownScrollRun = false;
							mHandler.sendEmptyMessage(DOWN_SCROLL_CODE);
						} else if (mL1ScrollRun) {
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

	private void bindXuService() {
		// BIND_AUTO_CREATE starts XuMouseService if it is not running; mServer is filled in
		// asynchronously by the connection below.
		Intent in = new Intent(this, XuMouseService.class);
		bindService(in, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindXuService() {
		unbindService(mServiceConnection);
	}

	/**
	 * mServer is set on connect and cleared on disconnect; the other code reads it without further
	 * locking.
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
	 * Codes 0 to 4 move or release the cursor and drags; the negative codes run a swipe, with the
	 * code also used as its pointer id.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:// mouse
					sendMousePosition();
					break;
				case 1: // axis left move
					sendLeftAxisPosition(true);
					break;
				case 2: // axis right move
					sendRightAxisPosition(true);
					break;
				case 3: // axis left release
					sendLeftAxisPosition(false);
					break;
				case 4: // axis right release
					sendRightAxisPosition(false);
					break;
				case LEFT_SCROLL_CODE:
					keySroll(mXuScrollLeft, msg.what);
					break;
				case RIGHT_SCROLL_CODE:
					keySroll(mXuScrollRight, msg.what);
					break;
				case UP_SCROLL_CODE:
					keySroll(mXuScrollUp, msg.what);
					break;
				case DOWN_SCROLL_CODE:
					keySroll(mXuScrollDown, msg.what);
					break;
				case L1_SCROLL_CODE:
					keySroll(mXuScrollL1, msg.what);
					break;
				case R1_SCROLL_CODE:
					keySroll(mXuScrollR1, msg.what);
					break;

				}
			}
		};

	}

	/**
	 * A swipe is a press at the start, SCROLL_SEND_POINT_COUNT minus one evenly spaced moves, and
	 * a lift at the end; for example start 100, end 300 and a count of 20 give moves at 110 to 290
	 * and a lift at 300.
	 */
	private void keySroll(XuScroll scroll, int code) {
		mEmulator.sendPointer(scroll.mStartX, scroll.mStartY, code, -1);
		switch (scroll.mDirection) {
		// Vertical swipes keep the start X, and horizontal ones keep the start Y.
		case UP:
		case DOWN:
			for (int i = 1; i < SCROLL_SEND_POINT_COUNT; i++) {
				mEmulator
						.sendPointer(
								scroll.mStartX,
								scroll.mStartY
										+ ((scroll.mEndY - scroll.mStartY)
												/ SCROLL_SEND_POINT_COUNT * i),
								code, -1);
			}
			mEmulator.sendPointer(scroll.mStartX, scroll.mEndY, code, 1);
			break;
		case LEFT:
		case RIGHT:
			for (int i = 1; i < SCROLL_SEND_POINT_COUNT; i++) {
				mEmulator
						.sendPointer(
								scroll.mStartX
										+ ((scroll.mEndX - scroll.mStartX)
												/ SCROLL_SEND_POINT_COUNT * i),
								scroll.mStartY, code, -1);
			}
			mEmulator.sendPointer(scroll.mEndX, scroll.mStartY, code, 1);
			break;

		}
	}

	/**
	 * Reached only through message 0, which is posted while mMouseRun is set, and that flag is set
	 * only after a non-null mServer reported the cursor showing.
	 */
	private void sendMousePosition() {
		try {
			if (mServer.isShowing())
				mServer.move(mMouseX, mMouseY);
			// While L1 holds a touch, the touch follows the cursor to its new position.
			if (mShouldMove)
				mEmulator.sendPointer(mServer.getX(), mServer.getY(), MOUSE_CODE,
						-1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Move steps add the delta and clamp to the screen, for example x = 1900 plus 40 at width 1920
	 * gives 1920; a release lifts at the current point and resets to the start fractions.
	 */
	private void sendLeftAxisPosition(boolean bool) {
		if (bool) {
			mCurLeftAxisX += mLeftMoveX;
			mCurLeftAxisY += mLeftMoveY;
			if (mCurLeftAxisY > mHeight)
				mCurLeftAxisY = mHeight;
			else if (mCurLeftAxisY < 0)
				mCurLeftAxisY = 0;
			if (mCurLeftAxisX > mWidth)
				mCurLeftAxisX = mWidth;
			else if (mCurLeftAxisX < 0)
				mCurLeftAxisX = 0;
			mEmulator.sendPointer(mCurLeftAxisX, mCurLeftAxisY, LEFT_AXIS_CODE, -1);
		} else {
			mEmulator.sendPointer(mCurLeftAxisX, mCurLeftAxisY, LEFT_AXIS_CODE, 1);
			initLeftAxisMove();
		}
	}

	/**
	 * A right drag that reaches an edge lifts and jumps back to its start point, for example y =
	 * 1070 plus 20 at height 1080 with start 0.5 lifts at y = 540; the next tick presses again
	 * there.
	 */
	private synchronized void sendRightAxisPosition(boolean bool) {
		if (bool) {
			mCurRightAxisX += mRightMoveX;
			mCurRightAxisY += mRightMoveY;
			if (mCurRightAxisY >= mHeight || mCurRightAxisY <= 0) {
				mCurRightAxisY = mRightAxisStartY * mHeight;
				if (mCurRightAxisX >= mWidth || mCurRightAxisX < 0)
					mCurRightAxisX = mRightAxisStartX * mWidth;
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE,
						1);
			} else if (mCurRightAxisX >= mWidth || mCurRightAxisX < 0) {
				mCurRightAxisX = mRightAxisStartX * mWidth;
				if (mCurRightAxisY >= mHeight || mCurRightAxisY <= 0)
					mCurRightAxisY = mRightAxisStartY * mHeight;
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE,
						1);
			} else {
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE,
						-1);
			}
		} else {
			mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY, RIGHT_AXIS_CODE, 1);
			initRightAxisMove();
		}

	}

	/**
	 * Start fractions times screen size give the pixel point where a drag begins.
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
	 * Looks for the exact name in the asset root listing and returns false only when it is absent;
	 * parse errors are logged but still return true, so no fallback file is tried.
	 */
	private boolean readKeymap(String file) {
		AssetManager assetManager = getAssets();

		try {
			String[] names = assetManager.list("");
			int t = -1;
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(file)) {
					t = i;
					break;
				}
			}
			if (t == -1) {
				return false;
			}
			InputStream is = assetManager.open(names[t]);
			// create handler
			XuXmlHandler xmlHandler = new XuXmlHandler(this);
			// create parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			// parse xml
			xr.parse(new InputSource(is));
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
	 * Keymap fractions become pixels by truncation, for example x = 0.75 at width 1920 gives 1440;
	 * unlisted codes are ignored, and a later entry replaces an earlier one.
	 */
	@Override
	public void getButton(int keyCode, float x, float y) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_A:
			XuDebug.debug(TAG, "A: x: " + x + " y: " + y);
			mAXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			XuDebug.debug(TAG, "B: x: " + x + " y: " + y);
			mBXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			XuDebug.debug(TAG, "X: x: " + x + " y: " + y);
			mXXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			XuDebug.debug(TAG, "Y: x: " + x + " y: " + y);
			mYXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			XuDebug.debug(TAG, "START: x: " + x + " y: " + y);
			mStartXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			XuDebug.debug(TAG, "SELECT: x: " + x + " y: " + y);
			mSelectXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			XuDebug.debug(TAG, "R1: x: " + x + " y: " + y);
			mR1XuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			XuDebug.debug(TAG, "L1: x: " + x + " y: " + y);
			mL1XuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			XuDebug.debug(TAG, "L2: x: " + x + " y: " + y);
			mL2XuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			XuDebug.debug(TAG, "R2: x: " + x + " y: " + y);
			mR2XuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			XuDebug.debug(TAG, "UP: x: " + x + " y: " + y);
			mUpXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			XuDebug.debug(TAG, "DOWN: x: " + x + " y: " + y);
			mDownXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			XuDebug.debug(TAG, "LEFT: x: " + x + " y: " + y);
			mLeftXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			XuDebug.debug(TAG, "RIGHT: x: " + x + " y: " + y);
			mRightXuKey = new XuKey((int) (x * mWidth), (int) (y * mHeight));
			break;

		}

	}

	/**
	 * Pad rectangle in pixels; its centre plus the stick value times half its size gives the touch
	 * point in dispatchGenericMotionEvent.
	 */
	@Override
	public void getLeftAxis(float x, float y, float w, float h, boolean hasCenter) {
		XuDebug.i(TAG, "getLeftAxis: x =" + x + " y=" + y + " w=" + w + " h="
				+ h+ "hasCenter " + hasCenter);
		mXuLeftAxis = new XuAxis((int) (x * mWidth), (int) (y * mHeight),
				(int) (w * mWidth), (int) (h * mHeight), hasCenter);
	}

	@Override
	public void getRightAxis(float x, float y, float w, float h, boolean hasCenter) {
		XuDebug.i(TAG, "getRightAxis: x =" + x + " y=" + y + " w=" + w + " h="
				+ h+ "hasCenter " + hasCenter);
		mXuRightAxis = new XuAxis((int) (x * mWidth), (int) (y * mHeight),
				(int) (w * mWidth), (int) (h * mHeight), hasCenter);
	}

	/**
	 * Swipe start and end in pixels; the direction scroll flags and the L1/R1 handlers choose
	 * which of these is run.
	 */
	@Override
	public void getButtonScroll(int keycode, float startX, float endX,
			float startY, float endY, boolean need_hold) {
		switch (keycode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			XuDebug.debug(TAG, "down: start_y: " + startY + " end_y: " + endY);
			mXuScrollDown = new XuScroll((int) (startX * mWidth),
					(int) (endX * mWidth), (int) (startY * mHeight),
					(int) (endY * mHeight), need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			XuDebug.debug(TAG, "UP: start_y: " + startY + " end_y: " + endY);
			mXuScrollUp = new XuScroll((int) (startX * mWidth),
					(int) (endX * mWidth), (int) (startY * mHeight),
					(int) (endY * mHeight), need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			XuDebug.debug(TAG, "LEFT: start_x: " + startX + " endx: " + endX);
			mXuScrollLeft = new XuScroll((int) (startX * mWidth),
					(int) (endX * mWidth), (int) (startY * mHeight),
					(int) (endY * mHeight), need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			XuDebug.debug(TAG, "LEFT: start_x: " + startX + " endx: " + endX);
			mXuScrollRight = new XuScroll((int) (startX * mWidth),
					(int) (endX * mWidth), (int) (startY * mHeight),
					(int) (endY * mHeight), need_hold);
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			XuDebug.debug(TAG, "getButtonScroll L1: start_y: " + startY
					+ " end_y: " + endY);
			mXuScrollL1 = new XuScroll((int) (startX * mWidth),
					(int) (endX * mWidth), (int) (startY * mHeight),
					(int) (endY * mHeight), need_hold);
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			XuDebug.debug(TAG, "getButtonScroll R1: start_y: " + startY
					+ " end_y: " + endY);
			mXuScrollR1 = new XuScroll((int) (startX * mWidth),
					(int) (endX * mWidth), (int) (startY * mHeight),
					(int) (endY * mHeight), need_hold);
			break;
		}
	}

	/**
	 * Circle mode makes left-stick swipes repeat while the stick is held and stop when it returns
	 * to the dead zone.
	 */
	@Override
	public void getLeftAxisCircle() {
		mLeftAxisCircle = true;
	}

	/**
	 * Sets the step count used by every later keySroll call.
	 */
	@Override
	public void getPointCount(int count) {
		XuDebug.debug(TAG, "getPointCount: " + count);
		SCROLL_SEND_POINT_COUNT = count;
	}

	/**
	 * Enables left move mode; the drag starts at startx and starty as fractions of the screen and
	 * moves up to moveX and moveY pixels per poll.
	 */
	@Override
	public void getLeftAxisMove(float startx, float starty, int moveX,
			int moveY, boolean manuRelease) {
		XuDebug.debug(TAG, "getLeftAxisMove: start_x: " + startx
				+ " starty: " + starty);
		mLeftAxisStartX = startx;
		mLeftAxisStartY = starty;
		mMaxLeftAixsXMove = moveX;
		mMaxLeftAixsYMove = moveY;
		mIsLefttAxisManuReealse = manuRelease;
		initLeftAxisMove();
		mLeftAxisMove = true;
	}

	/**
	 * Right-stick counterpart of getLeftAxisMove, used by sendRightAxisPosition.
	 */
	@Override
	public void getRightAxisMove(float startx, float starty, int moveX,
			int moveY, boolean manuRelease) {
		XuDebug.debug(TAG, "getRightAxisMove: start_x: " + startx
				+ " starty: " + starty);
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
	 * Copies the original event with the mapped key code and device id -1, which dispatchKeyEvent
	 * uses to tell injected events apart.
	 */
	private void sendKeyCode(int keyCode, KeyEvent event) {
		KeyEvent keyevent = new KeyEvent(event.getDownTime(),
				event.getEventTime(), event.getAction(), keyCode,
				event.getRepeatCount(), event.getMetaState(),-1 , event.getScanCode(),
				event.getFlags());
		sendKeyCode(keyevent);
	}

	/**
	 * Builds a key event for a trigger, with repeat count 0 and the action chosen by motion2Key.
	 */
	private void sendKeyCode(int keyCode, MotionEvent event, int action) {
		KeyEvent keyevent = new KeyEvent(event.getDownTime(),
				event.getEventTime(), action, keyCode, 0, event.getMetaState(),
				-1, 0, event.getFlags());
		sendKeyCode(keyevent);
	}

	/**
	 * Injection runs on the single executor thread because sendKeySync blocks and cannot run on
	 * the main thread; failures are only logged.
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

	@Override
	public void forceClose() {
		isForceClose = true;
	}

}
