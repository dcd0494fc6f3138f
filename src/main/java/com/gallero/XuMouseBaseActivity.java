/*
 * Turns gamepad input into simulated touches at screen spots read from an XML keymap asset, and
 * can switch the right stick to driving a cursor shown by a bound service. During onCreate, init
 * reads the screen size and parses the keymap. The parser calls back into the get* methods, which
 * store fractional keymap coordinates as pixel positions. dispatchGenericMotionEvent and
 * dispatchKeyEvent either send pointers to XuEmulator at once or only set run flags. A polling
 * thread checks those flags every 50 ms and posts message codes to mHandler, which does the drags,
 * swipes and cursor moves. The MODE button toggles the cursor overlay and pauses or resumes the
 * emulator to match.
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
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallero.aidl.IXuBinder;
import com.gallero.main.XuMainEntryActivity;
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

/**
 * 
 *         模拟鼠标的例子：
 * 
 */
public class XuMouseBaseActivity extends Activity implements XuXmlCallback {
	private final String TAG = "XuMouseBaseActivity";
	/**
	 * Dead zone for stick values: a magnitude below 0.005 counts as centred, and one above it
	 * counts as deflected.
	 */
	private final float AxisZero = 0.005F;
	/**
	 * Scale from stick deflection to cursor step per poll tick, and the default per-tick step for
	 * relative stick drags.
	 */
	private final int MaxMouseMove = 20;
	/**
	 * Negative codes serve both as pointer ids for XuEmulator.sendPointer and as Message.what
	 * values for the scroll cases; the handler's other cases use 0 to 4, so they never collide.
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
	 * Number of steps in a scroll swipe, replaced by getPointCount when the keymap sets it.
	 */
	private int SCROLL_SEND_POINT_COUNT = 20;
	private ExecutorService mExecutorService;
	private final String XU_KEYMAP = "xu_keymap.xml";
	private final String XU_KEYMAP_MDIP = "xu_keymap_mdip.xml";
	private Handler mHandler;
	private Runnable mRunnable;
	private Runnable mSlipRunnable;
	private XuEmulator mEmulator;
	private int mHeight;
	private int mWidth;
	private XuAxis mXuLeftAxis;
	private XuAxis mXuRightAxis;
	private XuKey mUpXuKey;
	private XuKey mDownXuKey;
	private XuKey mLeftXuKey;
	private XuKey mRightXuKey;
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
	private Thread mMouseThread;
	private IXuBinder mServer;
	private ServiceConnection mServiceConnection;
	private boolean mLeftAxisCircle = false;
	private XuScroll mXuScrollLeft;
	private XuScroll mXuScrollRight;
	private XuScroll mXuScrollUp;
	private XuScroll mXuScrollDown;
	private XuScroll mXuScrollL1;
	private XuScroll mXuScrollR1;

	/**
	 * Pixel step per tick at full deflection for relative left-stick drags; getLeftAxisMove
	 * overwrites it.
	 */
	private int mMaxLeftAixsXMove = MaxMouseMove;
	private int mMaxLeftAixsYMove = MaxMouseMove;
	/**
	 * True once getLeftAxisMove has run; relative drag mode is used only when no absolute left
	 * axis rectangle was given.
	 */
	private boolean mLeftAxisMove = false;
	private boolean mLeftAxisRun = false;
	/**
	 * True while the stick sits in the dead zone, which tells the polling thread to end the drag.
	 */
	private boolean mLefttAxisRelease = true;
	private boolean mIsLefttAxisManuReealse = false;
	/**
	 * Current drag point in pixels; it is reset to the start fraction times the screen size after
	 * each release.
	 */
	private float mCurLeftAxisX = 0;
	private float mCurLeftAxisY = 0;
	private float mLeftMoveX = 0;
	private float mLeftMoveY = 0;
	/**
	 * Drag start as a fraction of screen width and height, not in pixels.
	 */
	private float mLeftAxisStartX = 0;
	private float mLeftAxisStartY = 0;

	private int mMaxRightAixsXMove = MaxMouseMove;
	private int mMaxRightAixsYMove = MaxMouseMove;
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
	 * Set while L1 is held in cursor mode, so sendMousePosition drags the MOUSE_CODE pointer along
	 * with the cursor.
	 */
	private boolean mShouldMove = false;
	
	/**
	 * Run flags below are written by the input dispatch methods and read, and some cleared, by the
	 * polling thread.
	 */
	private boolean mMouseRun = false;
	private boolean mLeftScrollRun = false;
	private boolean mRightScrollRun = false;
	private boolean mUpScrollRun = false;
	private boolean mDownScrollRun = false;
	private boolean mL1ScrollRun = false;
	private boolean mR1ScrollRun = false;
	/**
	 * Latches that let one full stick deflection fire only one scroll until the stick returns to
	 * the dead zone.
	 */
	private boolean mXScrolled;
	private boolean mYScrolled;
	/**
	 * Cursor step per tick, set from the right stick while the overlay shows.
	 */
	private float mMouseX = 0;
	private float mMouseY = 0;
	/**
	 * Ends the polling loop in mRunnable once set by onDestroy.
	 */
	private boolean isDestroy = false;

	Context slaveContext;

	public XuMouseBaseActivity() {
		super();
		slaveContext = XuUtil.getKeyMapContext(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onPause() {
		// The emulator is paused while the overlay shows (see KEYCODE_BUTTON_MODE), so it is
		// resumed here before the overlay is dismissed on leaving the activity.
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
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Set before unbinding so the polling thread stops at its next check.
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
	 * Hat press state per direction, so a held hat sends one down and one up instead of one per
	 * motion event.
	 */
	boolean mLeftDown = false;
	boolean mRightDown = false;
	boolean mUpDown = false;
	boolean mDownDown = false;
	boolean isHatEnable = false;
	boolean isAxisKeyEnable = false;

	@Override
	@SuppressLint("NewApi")
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Pointer states passed to the emulator: 1 = up, -1 = down
		if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == -1.0F
				&& mLeftXuKey != null && !mLeftDown) {
			mEmulator.sendPointer(
					mLeftXuKey.mXPos,
					mLeftXuKey.mYPos,
					new KeyEvent(ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
							0, 0, 0, 0, 0, 0));
			mLeftDown = true;
		} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 0.0F
				&& mLeftXuKey != null && mLeftDown) {
			mEmulator.sendPointer(
					mLeftXuKey.mXPos,
					mLeftXuKey.mYPos,
					new KeyEvent(ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT,
							0, 0, 0, 0, 0, 0));
			mLeftDown = false;
		}

		// Returning HAT_X to 0 runs both release branches, so whichever of left or right was down
		// gets its up.
		if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 1.0F
				&& mRightXuKey != null && !mRightDown) {
			mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos,
					new KeyEvent(ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0,
							0, 0, 0, 0, 0));
			mRightDown = true;
		} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_X) == 0.0F
				&& mRightXuKey != null && mRightDown) {
			mEmulator.sendPointer(mRightXuKey.mXPos, mRightXuKey.mYPos,
					new KeyEvent(ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0,
							0, 0, 0, 0, 0));
			mRightDown = false;
		}
		if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == -1.0F
				&& mUpXuKey != null && !mUpDown) {
			mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, new KeyEvent(
					ev.getDownTime(), ev.getEventTime(), KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, 0, 0));
			mUpDown = true;
		} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0.0F
				&& mUpXuKey != null && mUpDown) {
			mEmulator.sendPointer(mUpXuKey.mXPos, mUpXuKey.mYPos, new KeyEvent(
					ev.getDownTime(), ev.getEventTime(), KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, 0, 0));
			mUpDown = false;
		}
		if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 1.0F
				&& mDownXuKey != null && !mDownDown) {
			mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
					new KeyEvent(ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0,
							0, 0, 0, 0, 0));
			mDownDown = true;
		} else if (ev.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0.0F
				&& mDownXuKey != null && mDownDown) {
			mEmulator.sendPointer(mDownXuKey.mXPos, mDownXuKey.mYPos,
					new KeyEvent(ev.getDownTime(), ev.getEventTime(),
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0,
							0, 0, 0, 0, 0));
			mDownDown = false;
		}
		// RZ and Z carry the right stick, and X and Y carry the left stick.
		float RZ = ev.getAxisValue(MotionEvent.AXIS_RZ);
		float Z = ev.getAxisValue(MotionEvent.AXIS_Z);
		float X = ev.getAxisValue(MotionEvent.AXIS_X);
		float Y = ev.getAxisValue(MotionEvent.AXIS_Y);
		XuDebug.i(TAG, "" + "RZ:" + RZ + " Z: " + Z);
		try {
			// Cursor mode: the right stick only sets the cursor velocity. Every scroll and drag
			// flag is cleared so nothing queued fires under the overlay, and the early return
			// skips the left stick entirely.
			if (mServer != null && mServer.isShowing()) {
				// MOUSE move
				if (Math.abs(Z) > AxisZero || Math.abs(RZ) > AxisZero) {
					// Example: Z = 0.5 gives mMouseX = 10, which is passed to mServer.move on each
					// 50 ms poll while the stick is held.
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
				return super.dispatchGenericMotionEvent(ev);
			}
			mMouseRun = false;
			// Absolute mapping: the stick range from -1 to 1 spans the axis rectangle around its
			// centre. For mX = 100 and mW = 200, Z = 0.5 gives 100 + 100 + 50 = 250, and Z = -1
			// gives 100.
			if (mXuRightAxis != null && RZ <= 1.0F && Z <= 1.0F) {
				float x = mXuRightAxis.mX + mXuRightAxis.mW / 2
						+ (mXuRightAxis.mW * Z) / 2;
				float y = mXuRightAxis.mY + mXuRightAxis.mH / 2
						+ (mXuRightAxis.mH * RZ) / 2;
				// In the dead zone the pointer is released at the centre point and the axis is
				// marked idle.
				if (Math.abs(Z) < AxisZero && Math.abs(RZ) < AxisZero) {
					mXuRightAxis.isIdle = true;
					mEmulator.sendPointer(x, y, RIGHT_AXIS_CODE,
							1);
				} else {
					// When leaving idle with a centre, the pointer is first pressed at the
					// rectangle centre and then moved, so the touch drags out from the centre like
					// a joystick.
					if (mXuRightAxis.isIdle && mXuRightAxis.mHasCenter) {
						mXuRightAxis.isIdle = false;
						mEmulator.sendPointer(mXuRightAxis.mX
								+ mXuRightAxis.mW / 2, mXuRightAxis.mY
								+ mXuRightAxis.mH / 2, RIGHT_AXIS_CODE,
								-1);
					}

					mEmulator.sendPointer(x, y, RIGHT_AXIS_CODE,
							-1);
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
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// The left stick follows the same absolute mapping as the right one. With a centre, the
		// sends go through an XuHandler started with 50 instead of straight to the emulator.
		if (mXuLeftAxis != null && X <= 1.0F && Y <= 1.0F) {
			float x = mXuLeftAxis.mX + mXuLeftAxis.mW / 2 + (mXuLeftAxis.mW * X)
					/ 2;
			float y = mXuLeftAxis.mY + mXuLeftAxis.mH / 2 + (mXuLeftAxis.mH * Y)
					/ 2;

			if (Math.abs(X) < AxisZero && Math.abs(Y) < AxisZero) {
				mXuLeftAxis.isIdle = true;
				if (mXuLeftAxis.mHasCenter) {
					XuHandler h = new XuHandler(x, y, LEFT_AXIS_CODE,
							1, mEmulator);
					h.start(50);
				} else {
					mEmulator.sendPointer(x, y, LEFT_AXIS_CODE,
							1);
				}
			} else {
				if (mXuLeftAxis.isIdle && mXuLeftAxis.mHasCenter) {
					mXuLeftAxis.isIdle = false;
					mEmulator.sendPointer(mXuLeftAxis.mX + mXuLeftAxis.mW
							/ 2, mXuLeftAxis.mY + mXuLeftAxis.mH / 2,
							LEFT_AXIS_CODE, -1);
				}

				if (mXuLeftAxis.mHasCenter) {
					XuHandler h = new XuHandler(x, y, LEFT_AXIS_CODE,
							-1, mEmulator);
					h.start(50);
				} else {
					mEmulator.sendPointer(x, y, LEFT_AXIS_CODE,
							-1);
				}
			}

		} else if (mLeftAxisMove) {
			// Example: X = 0.5 with a step of 20 moves the drag point 10 px per 50 ms tick.
			if (Math.abs(X) > AxisZero || Math.abs(Y) > AxisZero) {
				mLeftMoveX = mMaxLeftAixsXMove * X;
				mLeftMoveY = mMaxLeftAixsYMove * Y;
				mLefttAxisRelease = false;
				mLeftAxisRun = true;
			} else {
				mLefttAxisRelease = true;
			}
		} else {
			if (X == -1.0F && mXuScrollLeft != null && !mXScrolled) {
				mXScrolled = true;
				mLeftScrollRun = true;

			} else if (X == 1.0F && mXuScrollRight != null && !mXScrolled) {
				mXScrolled = true;
				mRightScrollRun = true;
			} else if (Y == -1.0F && mXuScrollUp != null && !mYScrolled) {
				mYScrolled = true;
				mUpScrollRun = true;
			} else if (Y == 1.0F && mXuScrollDown != null && !mYScrolled) {
				mYScrolled = true;
				mDownScrollRun = true;
			}
			// Back in the dead zone the latch clears. In circle mode the run flags stay set until
			// here, so the swipe repeats each tick while the stick is held over.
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Only first presses are handled. Auto-repeats keep ret true and are consumed without
		// reaching super.
		if (event.getRepeatCount() == 0) {
			switch (event.getKeyCode()) {			
			case KeyEvent.KEYCODE_BUTTON_L1:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_L1");
				if (mServer != null) {
					try {
						// While the overlay shows, L1 presses and releases a touch at the cursor
						// position from the service. The break skips L1's keymap mapping. If the
						// overlay is hidden or the call fails, control falls through to that
						// mapping.
						if( mServer.isShowing() )
						{
							XuDebug.i(TAG, "x: " +mServer.getX() + "y: "+mServer.getY());
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								mShouldMove = true;
								mEmulator.sendPointer(mServer.getX(), mServer.getY(),
										MOUSE_CODE,
										-1);
							} else if (event.getAction() == KeyEvent.ACTION_UP) {
								mShouldMove = false;
								mEmulator.sendPointer(mServer.getX(), mServer.getY(),
										MOUSE_CODE,
										1);
							}
							break;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (mL1XuKey != null) {
					mEmulator.sendPointer(mL1XuKey.mXPos, mL1XuKey.mYPos, event);
				} else if (mXuScrollL1 != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (!mXuScrollL1.mNeedHold) {
							mL1ScrollRun = true;
						} else
							mEmulator.sendPointer(mXuScrollL1.mStartX, mXuScrollL1.mStartY,
									L1_SCROLL_CODE, -1);
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						if (mXuScrollL1.mNeedHold) {
							mL1ScrollRun = true;
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_R1");
				if (mR1XuKey != null) {
					mEmulator.sendPointer(mR1XuKey.mXPos, mR1XuKey.mYPos, event);
				} else if (mXuScrollR1 != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (!mXuScrollR1.mNeedHold)
							mR1ScrollRun = true;
						else
							mEmulator.sendPointer(mXuScrollR1.mStartX, mXuScrollR1.mStartY,
									R1_SCROLL_CODE, -1);
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						if (mXuScrollR1.mNeedHold) {
							mR1ScrollRun = true;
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
			case KeyEvent.KEYCODE_BUTTON_R2:
				XuDebug.debug(TAG, "KEYCODE_BUTTON_R2");
				if (mR2XuKey != null) {
					mEmulator.sendPointer(mR2XuKey.mXPos, mR2XuKey.mYPos, event);
				}
				break;
				case KeyEvent.KEYCODE_BUTTON_SELECT:
					XuDebug.debug(TAG, "KEYCODE_BUTTON_SELECT");
					if (mSelectXuKey != null) {
						mEmulator.sendPointer(mSelectXuKey.mXPos, mSelectXuKey.mYPos, event);
					} 
					break;
				case KeyEvent.KEYCODE_BUTTON_START:
					XuDebug.debug(TAG, "KEYCODE_BUTTON_START");
					if (mStartXuKey != null) {
						mEmulator.sendPointer(mStartXuKey.mXPos, mStartXuKey.mYPos, event);
					} 
					break;
				case KeyEvent.KEYCODE_BUTTON_MODE:
					// The toggle acts on release. Closing clears every run flag so swipes or drags
					// queued before the overlay opened do not fire afterwards.
					if (event.getAction() == KeyEvent.ACTION_UP && mServer != null) {
						try {
							if( mServer.isShowing())
							{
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
							}
							else
							{
								mEmulator.pause();
								mServer.show();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
			// Returning false hands DPAD_CENTER to the default dispatch.
			case KeyEvent.KEYCODE_DPAD_CENTER:
				ret = false;
				 break;
			case KeyEvent.KEYCODE_MENU:
				// When XuUtil.isCIBN is true, MENU goes to the default dispatch. Otherwise the
				// release opens XuMainEntryActivity, and the press is consumed.
				if( XuUtil.isCIBN(this) )
				{
					return super.dispatchKeyEvent(event);
				}
				if (event.getAction() == KeyEvent.ACTION_UP) {
					startFaq();
				} 
				break;
			default:
				XuDebug.debug(TAG, "DEFAULT: " + event.getKeyCode());
				ret = false;
				break;
			}
		}
		if( ret == false )
		{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private void init() {
		// A single thread runs the sendKeyCode injections one at a time, in the order they were
		// queued.
		mExecutorService = Executors.newSingleThreadExecutor();
		isDestroy = false;

		// The runnable and handler must exist before mMouseThread starts, since the loop posts to
		// mHandler.
		initRunnable();
		initHandler();
		initServiceConnection();

		mEmulator = new XuEmulator();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = getResources().getDisplayMetrics().density;
		// Screen size is read before the keymap, because the parser callbacks scale fractions by
		// mWidth and mHeight.
		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;
		if (density == 1) {
			// At density 1 the mdpi keymap is tried first; the default keymap is read only when
			// that asset is missing.
			if (!readKeymap(XU_KEYMAP_MDIP)) {
				readKeymap(XU_KEYMAP);
			}
		} else {
			readKeymap(XU_KEYMAP);
		}
		// Binding is asynchronous, so mServer stays null until onServiceConnected; every use
		// outside the handler checks it first.
		bindXuService();

		mMouseThread = new Thread(mRunnable);
		mMouseThread.setPriority(Thread.MAX_PRIORITY);
		mMouseThread.start();
	}	
	
	private void startFaq()
	{
		Intent in = new Intent( this, XuMainEntryActivity.class );
		in.putExtra("from_menu", true);			 
		startActivity(in);
	}

	private void initRunnable() {
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// Polling loop, one pass every 50 ms. Cursor movement takes priority; while
				// mMouseRun is set, no axis or scroll messages are posted.
				while (!isDestroy) {
					if (mMouseRun == true) {
						XuDebug.debug(TAG, "mMouseRun");
						mHandler.sendEmptyMessage(0);
					} else {
						if (mLeftAxisRun == true) {
							XuDebug.debug(TAG, "mLeftAxisRun");
							// On release, message 3 lifts the pointer and resets the drag, unless
							// the keymap asked for manual release. The flag then clears, so the
							// release is sent once.
							if (mLefttAxisRelease == true) {
								if (!mIsLefttAxisManuReealse) {
									mHandler.sendEmptyMessage(3);
								}
								mLeftAxisRun = false;
							} else {
								mHandler.sendEmptyMessage(1);
							}
						}

						if (mRightAxisRun == true) {
							XuDebug.debug(TAG, "mRightAxisRun");
							if (mRightAxisRelease == true) {
								if (!mIsRightAxisManuReealse) {
									mHandler.sendEmptyMessage(4);
								}
								mRightAxisRun = false;
							} else {
								mHandler.sendEmptyMessage(2);
							}

						}

						// At most one scroll is posted per tick, in the order left, right, up,
						// down, L1, R1. Without circle mode each flag clears after one swipe; L1
						// and R1 always clear.
						if (mLeftScrollRun == true) {
							XuDebug.debug(TAG, "mLeftScrollRun");
							if (!mLeftAxisCircle) {
								mLeftScrollRun = false;
							}
							mHandler.sendEmptyMessage(LEFT_SCROLL_CODE);
						} else if (mRightScrollRun == true) {
							XuDebug.debug(TAG, "mRightScrollRun");
							if (!mLeftAxisCircle) {
								mRightScrollRun = false;
							}
							mHandler.sendEmptyMessage(RIGHT_SCROLL_CODE);
						} else if (mUpScrollRun == true) {
							XuDebug.debug(TAG, "mUpScrollRun");
							if (!mLeftAxisCircle) {
								mUpScrollRun = false;
							}
							mHandler.sendEmptyMessage(UP_SCROLL_CODE);
						} else if (mDownScrollRun == true) {
							XuDebug.debug(TAG, "mDownScrollRun");
							if (!mLeftAxisCircle) {
								mDownScrollRun = false;
							}
							mHandler.sendEmptyMessage(DOWN_SCROLL_CODE);
						} else if (mL1ScrollRun == true) {
							mL1ScrollRun = false;
							mHandler.sendEmptyMessage(L1_SCROLL_CODE);
						} else if (mR1ScrollRun == true) {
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
		Intent in = new Intent(this, XuMouseService.class);
		bindService(in, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindXuService() {
		// Called from onDestroy; it pairs with the bindService call in init.
		unbindService(mServiceConnection);

	}

	private void initServiceConnection() {
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared on disconnect so the null checks elsewhere stop calling into the remote
				// service.
				mServer = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mServer = IXuBinder.Stub.asInterface(service);
			}
		};

	}

	private void initHandler() {
		// Created in init during onCreate, so it uses the main thread's looper, and every emulator
		// send from the polling loop runs on the main thread.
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
				default:
					break;
				}
			}
		};
	}

	/**
	 * Touches down at the start, sends SCROLL_SEND_POINT_COUNT - 1 evenly spaced moves, and lifts
	 * at the end. Example: startY 100, endY 500, count 20 gives moves at 120, 140 … 480, then the
	 * release at 500. Any other direction sends only the initial press.
	 */
	private void keySroll(XuScroll scroll, int code) {
		mEmulator.sendPointer(scroll.mStartX, scroll.mStartY, code,
				-1);
		switch (scroll.mDirection) {
		case UP:
		case DOWN:
			for (int i = 1; i < SCROLL_SEND_POINT_COUNT; i++)
				mEmulator.sendPointer(scroll.mStartX, scroll.mStartY + (scroll.mEndY - scroll.mStartY) / SCROLL_SEND_POINT_COUNT * i,
						code, -1);
			mEmulator.sendPointer(scroll.mStartX, scroll.mEndY,
					code, 1);
			break;
		case LEFT:
		case RIGHT:
			for (int i = 1; i < SCROLL_SEND_POINT_COUNT; i++)
				mEmulator.sendPointer(scroll.mStartX + (scroll.mEndX - scroll.mStartX) / SCROLL_SEND_POINT_COUNT * i, scroll.mStartY,
						code, -1);
			mEmulator.sendPointer(scroll.mEndX, scroll.mStartY,
					code, 1);
			break;
		default:
			break;
		}
	}

	private void sendMousePosition() {
		try {
			// Only called while mMouseRun is set, which happens only with a non-null mServer
			// showing the overlay.
			if( mServer.isShowing() )
			{
				mServer.move(mMouseX, mMouseY);
			}
			if( mShouldMove )
			{
				mEmulator.sendPointer(mServer.getX(), mServer.getY(),
						MOUSE_CODE,
						-1);
			}
		} catch (RemoteException e) {			 
			e.printStackTrace();
		}
	}

	/**
	 * true adds one step and clamps to the screen. Example: width 1920, current 1910, step 20
	 * gives 1930, clamped to 1920. false lifts the pointer and returns to the start point.
	 */
	private void sendLeftAxisPosition(boolean moveAxis) {
		if (moveAxis) {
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
			mEmulator.sendPointer(mCurLeftAxisX, mCurLeftAxisY,
					LEFT_AXIS_CODE, -1);
		} else {	
			mEmulator.sendPointer(mCurLeftAxisX, mCurLeftAxisY,
					LEFT_AXIS_CODE, 1);
			initLeftAxisMove();
		}
	}

	/**
	 * Unlike the left stick, reaching an edge here does not clamp. The point jumps back to the
	 * start, and a release ends the drag; the next tick presses again from the start.
	 */
	private synchronized void sendRightAxisPosition(boolean moveAxis) {
		if (moveAxis) {
			mCurRightAxisX += mRightMoveX;
			mCurRightAxisY += mRightMoveY;

			if (mCurRightAxisY >= mHeight || mCurRightAxisY <= 0) {
				mCurRightAxisY = mRightAxisStartY * mHeight;
				if (mCurRightAxisX >= mWidth || mCurRightAxisX < 0) {
					mCurRightAxisX = mRightAxisStartX * mWidth;
				}
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY,
						RIGHT_AXIS_CODE, 1);
			} else if (mCurRightAxisX >= mWidth || mCurRightAxisX < 0) {
				mCurRightAxisX = mRightAxisStartX * mWidth;
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY,
						RIGHT_AXIS_CODE, 1);
			} else {
				mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY,
						RIGHT_AXIS_CODE, -1);
			}
		} else {
			mEmulator.sendPointer(mCurRightAxisX, mCurRightAxisY,
					RIGHT_AXIS_CODE, 1);

			initRightAxisMove();

		}
	}

	private void initLeftAxisMove() {
		// Example: a start fraction of 0.25 on a 1920 px wide screen gives x = 480.
		mCurLeftAxisX = mWidth * mLeftAxisStartX;
		mCurLeftAxisY = mHeight * mLeftAxisStartY;

	}

	private void initRightAxisMove() {
		mCurRightAxisX = mWidth * mRightAxisStartX;
		mCurRightAxisY = mHeight * mRightAxisStartY;
	}

	/**
	 * Looks up the name in the assets root listing and returns false only when it is absent. Once
	 * the file is found it returns true even if parsing throws, so init's fallback applies only to
	 * a missing file. XuXmlHandler reports entries through this class's XuXmlCallback methods.
	 */
	private boolean readKeymap(String name) {
		int index = -1;
		AssetManager assets = getAssets();
		try {
			String[] files = assets.list("");
			for (int i = 0; i < files.length; i++) {
				if (files[i].equals(name)) {
					index = i;
					break;
				}
			}
			if (index == -1)
				return false;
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

	@Override
	public void getButton(int keyCode, float x, float y) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			XuDebug.debug(TAG, "UP: x: " + x + " y: " + y);
			mUpXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			XuDebug.debug(TAG, "DOWN: x: " + x + " y: " + y);
			mDownXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			XuDebug.debug(TAG, "LEFT: x: " + x + " y: " + y);
			mLeftXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			XuDebug.debug(TAG, "RIGHT: x: " + x + " y: " + y);
			mRightXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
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
		case KeyEvent.KEYCODE_BUTTON_L1:
			XuDebug.debug(TAG, "L1: x: " + x + " y: " + y);
			mL1XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			XuDebug.debug(TAG, "R1: x: " + x + " y: " + y);
			mR1XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			XuDebug.debug(TAG, "L2: x: " + x + " y: " + y);
			mL2XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			XuDebug.debug(TAG, "R2: x: " + x + " y: " + y);
			mR2XuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			XuDebug.debug(TAG, "START: x: " + x + " y: " + y);
			mStartXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));			
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			XuDebug.debug(TAG, "SELECT: x: " + x + " y: " + y);
			mSelectXuKey = new XuKey((int) (mWidth * x), (int) (mHeight * y));
			break;
		}
	}

	@Override
	public void getLeftAxis(float x, float y, float w, float h,
			boolean hasCenter) {
		XuDebug.i(TAG, "getLeftAxis: x =" + x + " y=" + y + " w=" + w + " h="
				+ h + "hasCenter " + hasCenter);
		// Stores the axis rectangle in pixels; the dispatch code maps stick values across it.
		mXuLeftAxis = new XuAxis((int) (mWidth * x), (int) (mHeight * y),
				(int) (mWidth * w), (int) (mHeight * h), hasCenter);

	}

	@Override
	public void getRightAxis(float x, float y, float w, float h,
			boolean hasCenter) {
		XuDebug.i(TAG, "getRightAxis: x =" + x + " y=" + y + " w=" + w + " h="
				+ h + "hasCenter " + hasCenter);
		mXuRightAxis = new XuAxis((int) (mWidth * x), (int) (mHeight * y),
				(int) (mWidth * w), (int) (mHeight * h), hasCenter);

	}

	@Override
	public void getButtonScroll(int keycode, float startX, float endX,
			float startY, float endY, boolean need_hold) {
		// X values scale by width and Y values by height; unlisted keycodes are ignored.
		switch (keycode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			XuDebug.debug(TAG, "UP: start_y: " + startY + " end_y: " + endY);
			mXuScrollUp = new XuScroll((int) (mWidth * startX), (int) (mWidth
					* endX), (int) (mHeight * startY), (int) (mHeight * endY),
					need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			XuDebug.debug(TAG, "down: start_y: " + startY + " end_y: " + endY);
			mXuScrollDown = new XuScroll((int) (mWidth * startX), (int) (mWidth
					* endX), (int) (mHeight * startY), (int) (mHeight * endY),
					need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			XuDebug.debug(TAG, "LEFT: start_x: " + startX + " endx: " + endX);
			mXuScrollLeft = new XuScroll((int) (mWidth * startX), (int) (mWidth
					* endX), (int) (mHeight * startY), (int) (mHeight * endY),
					need_hold);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			XuDebug.debug(TAG, "LEFT: start_x: " + startX + " endx: " + endX);
			mXuScrollRight = new XuScroll((int) (mWidth * startX),
					(int) (mWidth * endX), (int) (mHeight * startY),
					(int) (mHeight * endY), need_hold);
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			XuDebug.debug(TAG, "getButtonScroll L1: start_y: " + startY
					+ " end_y: " + endY);
			mXuScrollL1 = new XuScroll((int) (mWidth * startX), (int) (mWidth
					* endX), (int) (mHeight * startY), (int) (mHeight * endY),
					need_hold);
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			XuDebug.debug(TAG, "getButtonScroll R1: start_y: " + startY
					+ " end_y: " + endY);
			mXuScrollR1 = new XuScroll((int) (mWidth * startX), (int) (mWidth
					* endX), (int) (mHeight * startY), (int) (mHeight * endY),
					need_hold);
			break;
		}

	}

	@Override
	public void getLeftAxisCircle() {
		// Makes left-stick scrolls repeat every tick while the stick is held, instead of firing
		// once per deflection.
		mLeftAxisCircle = true;
	}

	@Override
	public void getPointCount(int count) {
		XuDebug.debug(TAG, "getPointCount: " + count);
		SCROLL_SEND_POINT_COUNT = count;
	}

	@Override
	public void getLeftAxisMove(float startx, float starty, int moveX,
			int moveY, boolean manuRelease) {
		XuDebug.debug(TAG, "getLeftAxisMove: start_x: " + startx + " starty: "
				+ starty);
		// Start values stay fractions; initLeftAxisMove turns them into the pixel drag point.
		mLeftAxisStartX = startx;
		mLeftAxisStartY = starty;
		mMaxLeftAixsXMove = moveX;
		mMaxLeftAixsYMove = moveY;
		mIsLefttAxisManuReealse = manuRelease;
		initLeftAxisMove();
		// Set last, after the drag point has been initialised from the new start.
		mLeftAxisMove = true;
	}

	@Override
	public void getRightAxisMove(float startx, float starty, int moveX,
			int moveY, boolean manuRelease) {
		XuDebug.debug(TAG, "getRightAxisMove: start_x: " + startx + " starty: "
				+ starty);
		mRightAxisStartX = startx;
		mRightAxisStartY = starty;
		mMaxRightAixsXMove = moveX;
		mMaxRightAixsYMove = moveY;
		mIsRightAxisManuReealse = manuRelease;
		initRightAxisMove();
		mRightAxisMove = true;
	}
	@Override
	public void enableHat()
	{
		isHatEnable = true;
	}
	@Override
	public void enableAxisKey()
	{
		isAxisKeyEnable = true;
	}
	@Override
	public void forceClose()
	{
	}
	
	private void sendKeyCode(int keyCode, KeyEvent event) {
		// Copies the event with a new key code and the virtual keyboard device id, keeping times,
		// action, repeat count, meta state, scan code and flags.
		KeyEvent keyevent = new KeyEvent(event.getDownTime(),
				event.getEventTime(), event.getAction(), keyCode,
				event.getRepeatCount(), event.getMetaState(), KeyCharacterMap.VIRTUAL_KEYBOARD,
				event.getScanCode(), event.getFlags());		
		sendKeyCode(keyevent);
	}
	protected void sendKeyCode(final KeyEvent event) {
		// Instrumentation.sendKeySync cannot be called from the main application thread, so
		// injection runs on the executor; a failure is only logged.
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
}
