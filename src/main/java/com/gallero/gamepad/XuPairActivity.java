/*
 * Walks the user through binding twelve on-screen gamepad buttons, one at a time, to key codes or
 * trigger axes from the input devices listed in the launching intent. Key and generic motion
 * events from those devices go through setKey, which records each binding in the XuGamepad maps
 * via saveKeyAndMotion. It then highlights and animates the next slot, and jumps back to slots
 * still at -1 once the first pass ends. When no slot is left unbound, a dialog asks whether to
 * serialize the gamepad before the activity finishes. Device presence is re-checked on resume and
 * on input device changes, finishing the activity if a device is gone. mSync guards the pairing
 * state and mMotionSync guards the trigger state.
 */
package com.gallero.gamepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallero.util.XuResUtil;

import java.util.ArrayList;
import java.util.Vector;

public class XuPairActivity extends Activity {
	private final String TAG = XuPairActivity.class.getSimpleName();
	private float mScale;
	private String mDevName;
	private ArrayList<Integer> mDevID;
	/**
	 * Drawable ids shown while a slot is waiting for input, indexed like mImageBtns; init fills
	 * all twelve entries, replacing the -1 placeholders.
	 */
	private int mAnimIds[] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Drawable ids shown once a slot has received input, indexed like mImageBtns and filled in
	 * init.
	 */
	private int mEnableIds[] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private XuGamepad mGamePad;
	/**
	 * False during the first in-order pass over the slots; set true once that pass ends and setKey
	 * starts jumping to slots whose key map entry is still -1.
	 */
	private boolean isReview = false;
	/**
	 * Slot currently waiting for input; during the first pass it can reach mImageBtns.length (12),
	 * after which first-pass events are ignored.
	 */
	private int mReviewIndex = 0;
	private RelativeLayout mRelativeLayout;
	private XuPairPrompt mPairPrompt;
	private ImageView mImvA, mImvB, mImvX, mImvY, mImvSelect, mImvStart, mImvHandle;
	private ImageView mImvLthumb, mImvRthumb;
	private ImageView mImvL1, mImvL2, mImvR1, mImvR2;
	private ImageView mImageBtns[];
	private XuBaseInputManagerListner mInputManagerListner;
	private int mSerial = 0;
	boolean isFirst = true;
	private Object mSync = new Object();
	private Object mMotionSync = new Object();
	/**
	 * -1 while no trigger is held, otherwise the axis constant (AXIS_GAS or AXIS_BRAKE) of the
	 * trigger currently pressed; only one trigger is tracked at a time.
	 */
	private int mMotionValue = -1;
	/**
	 * Whether any paired device reports a gas or brake axis range; computed on the first
	 * successful resume and read by dispatchKeyEvent.
	 */
	private boolean hasMotion = false;
	/**
	 * Key code of the last key-up passed to setKey; dispatchKeyEvent compares against it on
	 * trigger-capable devices.
	 */
	private int mPreKeyCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSync = new Object();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is resumed before isDevExist runs because that check asks the listener
		// whether each id still matches mDevName.
		mInputManagerListner.onResume();
		if (!isDevExist()) {
			finish();
		} else {
			// The XuGamepad is built only once; a later resume reuses it, keeping the bindings
			// made so far.
			if (isFirst) {
				Vector<InputDevice> devs = new Vector<InputDevice>();
				for (int i = 0; i < mDevID.size(); i++) {
					InputDevice dev = InputDevice.getDevice(mDevID.get(i));
					// A device that vanished between isDevExist and this lookup ends the activity
					// before a gamepad with missing devices is built.
					if (dev == null) {
						finish();
						return;
					}
					devs.add(dev);
				}
				mGamePad = new XuGamepad(devs);
				mGamePad.setName(mDevName);
				mGamePad.setSerial(mSerial);
				isFirst = false;
				// Evaluated here, after every device id has resolved to a non-null InputDevice,
				// since hasMotion dereferences each device without a null check.
				hasMotion = hasMotion();
			}
		}
	}

	@Override
	protected void onPause() {
		// The listener is paused before super.onPause, mirroring onResume where it is resumed
		// after super.onResume.
		mInputManagerListner.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * AnimationUtils inflates a new Animation on every call, so each button gets its own instance
	 * and cancelling one slot's animation leaves the others untouched.
	 */
	private Animation getAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this, XuResUtil.getAnimID(this, "xu_pair_anim_trans"));
		return anim;
	}

	/**
	 * Reads the device id list ("ids"), the expected device name ("name") and a serial number
	 * ("serial", 0 when absent) from the launching intent.
	 */
	private void parserIntent() {
		Intent in = getIntent();
		mDevID = in.getIntegerArrayListExtra("ids");
		mDevName = in.getStringExtra("name");
		mSerial = in.getIntExtra("serial", 0);
	}

	private void initInputListener() {
		// API levels 16 and up get the v16 listener, older ones the v9 listener; both forward
		// device changes to onChanged.
		if (android.os.Build.VERSION.SDK_INT > 15) {
			mInputManagerListner = new XuInputManagerListenerv16(this) {

				@Override
				public void onInputDevChanged() {
					XuPairActivity.this.onChanged();
				}
			};

		} else {
			mInputManagerListner = new XuInputManagerListernerv9(this) {

				@Override
				public void onInputDevChanged() {
					XuPairActivity.this.onChanged();
				}
			};
		}
	}

	/**
	 * Returns true only if every id resolves to an InputDevice and the listener confirms it under
	 * mDevName; an empty id list yields true.
	 */
	private boolean isDevExist() {
		for (Integer id : mDevID) {
			InputDevice dev = InputDevice.getDevice(id);
			if (dev == null)
				return false;
			if (!mInputManagerListner.isDevExist(id, mDevName))
				return false;
		}
		return true;
	}

	/**
	 * Called from the listener on any input device change; finishes the activity as soon as one
	 * paired device is gone.
	 */
	private void onChanged() {
		if (!isDevExist()) {
			finish();
		}
	}

	private void init() {
		// The listener is created first so it exists before onResume calls it; the intent must be
		// parsed before mDevName is handed to XuPairPrompt below.
		initInputListener();
		parserIntent();
		// 由于动画是基于1920*1080分辨率设计的，因此获取当前设备分辨率做缩放
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scaleW = dm.widthPixels / 1920.0f;
		float scaleH = dm.heightPixels / 1080.0f;
		// Taking the smaller factor keeps the design inside both dimensions: on 1280x800, scaleW =
		// 0.667 and scaleH = 0.741, so mScale = 0.667 and the layout keeps its aspect ratio.
		mScale = (scaleW > scaleH ? scaleH : scaleW);

		setContentView(XuResUtil.getLayoutID(this, "xu_pair"));

		mPairPrompt = new XuPairPrompt(this, (RelativeLayout) findViewById(XuResUtil.getID(this, "XuPairPrompt")), mScale,
				mDevName);

		mRelativeLayout = (RelativeLayout) findViewById(XuResUtil.getID(this, "XuPairMain"));

		// The handle image is added before the buttons, so RelativeLayout draws the buttons on top
		// of it.
		int w = getSize(XuResUtil.getDimID(this, "xu_pair_handle_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_pair_handle_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		mImvHandle = new ImageView(this);
		mImvHandle.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_pair_handle"));
		mImvHandle.setFocusable(false);
		mRelativeLayout.addView(mImvHandle, lp);

		// Slot order is A, B, X, Y, Select, Start, L1, L2, R1, R2, left thumb, right thumb; setKey
		// reads XuKeyType.values() at the same index, so this order and that enum's order are used
		// as one.
		mImageBtns = new ImageView[12];

		mImvA = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_h"));
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(w, h);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_a_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_a_y"));
		// Only A starts with its waiting drawable, because slot 0 is the first to wait for input;
		// every other slot starts transparent until it is reached.
		mImvA.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_button_anim"));
		mRelativeLayout.addView(mImvA, lp1);
		mImageBtns[0] = mImvA;
		mAnimIds[0] = XuResUtil.getDrawableID(this, "xu_button_anim");
		mEnableIds[0] = XuResUtil.getDrawableID(this, "xu_button_e");

		mImvB = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_h"));
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(w, h);
		lp2.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_b_x"));
		lp2.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_b_y"));
		mImvB.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvB.setFocusable(false);
		mRelativeLayout.addView(mImvB, lp2);
		mImageBtns[1] = mImvB;
		mAnimIds[1] = XuResUtil.getDrawableID(this, "xu_button_anim");
		mEnableIds[1] = XuResUtil.getDrawableID(this, "xu_button_e");

		mImvX = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_h"));
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(w, h);
		lp3.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_x_x"));
		lp3.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_x_y"));
		mImvX.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvX.setFocusable(false);
		mRelativeLayout.addView(mImvX, lp3);
		mImageBtns[2] = mImvX;
		mAnimIds[2] = XuResUtil.getDrawableID(this, "xu_button_anim");
		mEnableIds[2] = XuResUtil.getDrawableID(this, "xu_button_e");

		mImvY = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_h"));
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(w, h);
		lp4.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_y_x"));
		lp4.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_y_y"));
		mImvY.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvY.setFocusable(false);
		mRelativeLayout.addView(mImvY, lp4);
		mImageBtns[3] = mImvY;
		mAnimIds[3] = XuResUtil.getDrawableID(this, "xu_button_anim");
		mEnableIds[3] = XuResUtil.getDrawableID(this, "xu_button_e");

		mImvSelect = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_select_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_select_h"));
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(w, h);
		lp5.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_select_x"));
		lp5.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_select_y"));
		mImvSelect.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvSelect.setFocusable(false);
		mRelativeLayout.addView(mImvSelect, lp5);
		mImageBtns[4] = mImvSelect;
		mAnimIds[4] = XuResUtil.getDrawableID(this, "xu_pair_anim_start");
		mEnableIds[4] = XuResUtil.getDrawableID(this, "xu_pair_select_e");

		mImvStart = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_start_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_start_h"));
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(w, h);
		lp6.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_start_x"));
		lp6.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_start_y"));
		mImvStart.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvStart.setFocusable(false);
		mRelativeLayout.addView(mImvStart, lp6);
		mImageBtns[5] = mImvStart;
		mAnimIds[5] = XuResUtil.getDrawableID(this, "xu_pair_anim_start");
		mEnableIds[5] = XuResUtil.getDrawableID(this, "xu_pair_start_e");

		mImvL1 = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_l1_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_l1_h"));
		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(w, h);
		lp7.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_l1_x"));
		lp7.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_l1_y"));
		mImvL1.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvL1.setFocusable(false);
		mRelativeLayout.addView(mImvL1, lp7);
		mImageBtns[6] = mImvL1;
		mAnimIds[6] = XuResUtil.getDrawableID(this, "xu_pair_anim_l1");
		mEnableIds[6] = XuResUtil.getDrawableID(this, "xu_pair_l1_e");

		mImvL2 = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_l2_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_l2_h"));
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(w, h);
		lp8.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_l2_x"));
		lp8.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_l2_y"));
		mImvL2.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvL2.setFocusable(false);
		mRelativeLayout.addView(mImvL2, lp8);
		mImageBtns[7] = mImvL2;
		mAnimIds[7] = XuResUtil.getDrawableID(this, "xu_pair_anim_l2");
		mEnableIds[7] = XuResUtil.getDrawableID(this, "xu_pair_l2_e");

		mImvR1 = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_r1_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_r1_h"));
		RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(w, h);
		lp9.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_r1_x"));
		lp9.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_r1_y"));
		mImvR1.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvR1.setFocusable(false);
		mRelativeLayout.addView(mImvR1, lp9);
		mImageBtns[8] = mImvR1;
		mAnimIds[8] = XuResUtil.getDrawableID(this, "xu_pair_anim_r1");
		mEnableIds[8] = XuResUtil.getDrawableID(this, "xu_pair_r1_e");

		mImvR2 = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_r2_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_r2_h"));
		RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(w, h);
		lp10.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_r2_x"));
		lp10.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_r2_y"));
		mImvR2.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvR2.setFocusable(false);
		mRelativeLayout.addView(mImvR2, lp10);
		mImageBtns[9] = mImvR2;
		mAnimIds[9] = XuResUtil.getDrawableID(this, "xu_pair_anim_r2");
		mEnableIds[9] = XuResUtil.getDrawableID(this, "xu_pair_r2_e");

		mImvLthumb = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_thumb_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_thumb_h"));
		RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(w, h);
		lp11.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_lthumb_x"));
		lp11.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_lthumb_y"));
		mImvLthumb.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvLthumb.setFocusable(false);
		mRelativeLayout.addView(mImvLthumb, lp11);
		mImageBtns[10] = mImvLthumb;
		mAnimIds[10] = XuResUtil.getDrawableID(this, "xu_pair_anim_thumb");
		mEnableIds[10] = XuResUtil.getDrawableID(this, "xu_pair_thumb_e");

		mImvRthumb = new ImageView(this);
		w = getSize(XuResUtil.getDimID(this, "xu_pair_button_thumb_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_pair_button_thumb_h"));
		RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(w, h);
		lp12.leftMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_rthumb_x"));
		lp12.topMargin = getSize(XuResUtil.getDimID(this, "xu_pair_button_rthumb_y"));
		mImvRthumb.setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
		mImvRthumb.setFocusable(false);
		mRelativeLayout.addView(mImvRthumb, lp12);
		mImageBtns[11] = mImvRthumb;
		mAnimIds[11] = XuResUtil.getDrawableID(this, "xu_pair_anim_thumb");
		mEnableIds[11] = XuResUtil.getDrawableID(this, "xu_pair_thumb_e");

		// Each button gets its own animation, but only slot 0's is started; setKey starts and
		// cancels the others as the current slot moves.
		for (int i = 0; i < mImageBtns.length; i++) {
			mImageBtns[i].setAnimation(getAnimation());
		}
		mImageBtns[0].getAnimation().start();
	}

	/**
	 * Converts a dimension resource to pixels and scales it by mScale, truncating: a 100 px
	 * dimension at 0.667 gives 66.
	 */
	public int getSize(int id) {
		return (int) (mScale * (getResources().getDimension(id)));
	}

	/**
	 * Scans from index for the first slot whose key map entry is -1 and moves mReviewIndex there;
	 * on false, mReviewIndex is left unchanged, and an index of 12 or more returns false at once.
	 */
	private boolean findNextKey(int index) {
		boolean ret = false;
		for (int i = index; i < mImageBtns.length; i++) {
			if (mGamePad.pXuKeyMap[i] == -1) {
				mReviewIndex = i;
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Stores the key code in the slot, then clears at most one other slot holding the same code,
	 * stopping at the first match, and resets its image so findNextKey will revisit it.
	 */
	private void saveKey(KeyEvent event, int index) {
		mGamePad.pXuKeyMap[index] = event.getKeyCode();
		for (int i = 0; i < mImageBtns.length; i++) {
			if (i != index) {
				if (mGamePad.pXuKeyMap[i] == event.getKeyCode()) {
					mGamePad.pXuKeyMap[i] = -1;
					mImageBtns[i].setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
					break;
				}
			}
		}
	}

	/**
	 * Same duplicate handling as the KeyEvent overload, for a raw value such as a negated axis id.
	 */
	private void saveKey(int value, int index) {
		mGamePad.pXuKeyMap[index] = value;
		for (int i = 0; i < mImageBtns.length; i++) {
			if (i != index) {
				if (mGamePad.pXuKeyMap[i] == value) {
					mGamePad.pXuKeyMap[i] = -1;
					mImageBtns[i].setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
					break;
				}
			}
		}
	}

	/**
	 * Stores an axis in the motion-to-key map and clears at most one other slot's entry holding
	 * the same axis, also resetting that slot's image.
	 */
	private void saveMotion(int motion, int index) {
		mGamePad.pXuM2KMap[index] = motion;
		for (int i = 0; i < mImageBtns.length; i++) {
			if (i != index) {
				if (mGamePad.pXuM2KMap[i] == motion) {
					mGamePad.pXuM2KMap[i] = -1;
					mImageBtns[i].setBackgroundResource(XuResUtil.getDrawableID(this, "xu_trans"));
					break;
				}
			}
		}
	}

	private void pairDone() {
		mPairPrompt.clear();
		showDialog();
	}

	/**
	 * The Integer from the list is unboxed, so this compares id values rather than object
	 * identity.
	 */
	private boolean isAvailID(int eventID) {
		for (Integer id : mDevID) {
			if (id == eventID)
				return true;
		}
		return false;

	}

	/**
	 * True if any paired device exposes a gas or brake axis range.
	 */
	private boolean hasMotion() {
		for (int i = 0; i < mDevID.size(); i++) {
			InputDevice dev = InputDevice.getDevice(mDevID.get(i));
			if (dev.getMotionRange(MotionEvent.AXIS_GAS) != null) {
				return true;
			}
			if (dev.getMotionRange(MotionEvent.AXIS_BRAKE) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key except Back is consumed on key down, and likewise on key up below, so gamepad
		// keys trigger no default handling; pairing itself happens earlier in dispatchKeyEvent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		synchronized (mMotionSync) {
			// Edge detection on one trigger at a time: gas rising from 0 to 0.3 sets mMotionValue
			// to AXIS_GAS and sends a down; further non-zero gas values do nothing; gas back at 0
			// sends an up and resets to -1. Brake is ignored while gas is held.
			if (mMotionValue == -1 && ev.getAxisValue(MotionEvent.AXIS_GAS) > 0 && isAvailID(ev.getDeviceId())) {
				mMotionValue = MotionEvent.AXIS_GAS;
				setKey(null, ev, KeyEvent.ACTION_DOWN);
			} else if (mMotionValue == MotionEvent.AXIS_GAS && ev.getAxisValue(MotionEvent.AXIS_GAS) == 0
					&& isAvailID(ev.getDeviceId())) {
				setKey(null, ev, KeyEvent.ACTION_UP);
				mMotionValue = -1;
			} else if (mMotionValue == -1 && ev.getAxisValue(MotionEvent.AXIS_BRAKE) > 0 && isAvailID(ev.getDeviceId())) {
				mMotionValue = MotionEvent.AXIS_BRAKE;
				setKey(null, ev, KeyEvent.ACTION_DOWN);
			} else if (mMotionValue == MotionEvent.AXIS_BRAKE && ev.getAxisValue(MotionEvent.AXIS_BRAKE) == 0
					&& isAvailID(ev.getDeviceId())) {
				setKey(null, ev, KeyEvent.ACTION_UP);
				mMotionValue = -1;
			}
		}
		// The event is always passed on, whether or not it produced a binding.
		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only events from the listed devices whose name equals mDevName are paired; all others
		// are dispatched normally.
		if (event.getDevice() != null && isAvailID(event.getDevice().getId()) && event.getDevice().getName().equals(mDevName)) {
			// Back, D-pad and Menu are never bound, so they keep working while pairing.
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()
					|| KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()
					|| KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode() || KeyEvent.KEYCODE_MENU == event.getKeyCode())
				return super.dispatchKeyEvent(event);
			// On trigger-capable devices, a key arriving while a trigger is held, or with the same
			// code as the last key-up, is not recorded.
			if ((mMotionValue != -1 || mPreKeyCode == event.getKeyCode()) && hasMotion) {
				return super.dispatchKeyEvent(event);
			}
			// Only key-ups and first key-downs reach setKey; auto-repeated downs (repeat count
			// above 0) are skipped.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				setKey(event, null, event.getAction());
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				setKey(event, null, event.getAction());
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns true when the current slot should stay current (a press) and false when setKey
	 * should advance (a release). A key release while a trigger is held also saves that axis for
	 * the slot. A trigger press writes the axis straight into the motion map, without duplicate
	 * clearing. A trigger release binds the negated axis only if the slot has no key code yet.
	 */
	private boolean saveKeyAndMotion(KeyEvent event, MotionEvent motion, int action) {
		if (event != null) {
			if (action == KeyEvent.ACTION_DOWN) {
				saveKey(event, mReviewIndex);
				return true;
			} else if (mMotionValue != -1) {
				saveMotion(mMotionValue, mReviewIndex);
			}

		} else {
			if (action == KeyEvent.ACTION_DOWN) {
				mGamePad.pXuM2KMap[mReviewIndex] = mMotionValue;
				return true;
			}
			if (mGamePad.pXuKeyMap[mReviewIndex] == -1) {
				// a motion-only binding is stored as the negated axis id
				saveKey(0 - mMotionValue, mReviewIndex);
			}
		}
		return false;
	}

	/**
	 * Key-ups record mPreKeyCode before anything else, so dispatchKeyEvent sees the code even when
	 * this event does not advance the slot.
	 */
	private void setKey(KeyEvent event, MotionEvent motion, int action) {
		synchronized (mSync) {
			if (event != null && action == KeyEvent.ACTION_UP) {
				mPreKeyCode = event.getKeyCode();
			}
			if (!isReview) {
				if (mReviewIndex < mImageBtns.length) {

					// The slot shows its bound image and loses its animation on the press already,
					// before the release moves on.
					mImageBtns[mReviewIndex].setBackgroundResource(mEnableIds[mReviewIndex]);
					mImageBtns[mReviewIndex].getAnimation().cancel();
					if (!saveKeyAndMotion(event, motion, action)) {
						// A release moves to the next slot in order and starts its waiting
						// animation.
						mReviewIndex++;
						if (mReviewIndex < mImageBtns.length) {
							mImageBtns[mReviewIndex].setBackgroundResource(mAnimIds[mReviewIndex]);
							mImageBtns[mReviewIndex].getAnimation().start();
							// The thumb slots get their own prompt, shown when they become
							// current.
							if (XuKeyType.values()[mReviewIndex] == XuKeyType.LTHUMB) {
								mPairPrompt.leftThumb();
							} else if (XuKeyType.values()[mReviewIndex] == XuKeyType.RTHUMB) {
								mPairPrompt.rightThumb();
							} 
						} else {
							// At the end of the first pass mReviewIndex is 12, so this forward
							// search finds nothing and the findNextKey(0) branch does the
							// wrap-around to slots left at -1.
							if (findNextKey(mReviewIndex)) {
								isReview = true;
								mImageBtns[mReviewIndex].setBackgroundResource(mAnimIds[mReviewIndex]);
								mImageBtns[mReviewIndex].getAnimation().start();
								if (XuKeyType.values()[mReviewIndex] == XuKeyType.LTHUMB) {
									mPairPrompt.leftThumb();
								} else if (XuKeyType.values()[mReviewIndex] == XuKeyType.RTHUMB) {
									mPairPrompt.rightThumb();
								} 
							} else if (findNextKey(0)) {
								isReview = true;
								mImageBtns[mReviewIndex].setBackgroundResource(mAnimIds[mReviewIndex]);
								mImageBtns[mReviewIndex].getAnimation().start();
								if (XuKeyType.values()[mReviewIndex] == XuKeyType.LTHUMB) {
									mPairPrompt.leftThumb();
								} else if (XuKeyType.values()[mReviewIndex] == XuKeyType.RTHUMB) {
									mPairPrompt.rightThumb();
								} 
							} else {
								// With no slot left unbound, mReviewIndex stays at 12, so the
								// bound check above ignores any later first-pass event.
								pairDone();
							}
						}
					}
				}
			} else {
				// In review mode, mReviewIndex always holds a slot found by findNextKey, so no
				// bound check is done.
				mImageBtns[mReviewIndex].setBackgroundResource(mEnableIds[mReviewIndex]);
				mImageBtns[mReviewIndex].getAnimation().cancel();
				if (!saveKeyAndMotion(event, motion, action)) {
					// Searches forward from the current slot first, then wraps around from slot 0;
					// pairing ends when neither search finds a slot at -1.
					if (findNextKey(mReviewIndex)) {
						mImageBtns[mReviewIndex].setBackgroundResource(mAnimIds[mReviewIndex]);
						mImageBtns[mReviewIndex].getAnimation().start();
						if (XuKeyType.values()[mReviewIndex] == XuKeyType.LTHUMB) {
							mPairPrompt.leftThumb();
						} else if (XuKeyType.values()[mReviewIndex] == XuKeyType.RTHUMB) {
							mPairPrompt.rightThumb();
						} 
					} else if (findNextKey(0)) {
						mImageBtns[mReviewIndex].setBackgroundResource(mAnimIds[mReviewIndex]);
						mImageBtns[mReviewIndex].getAnimation().start();
						if (XuKeyType.values()[mReviewIndex] == XuKeyType.LTHUMB) {
							mPairPrompt.leftThumb();
						} else if (XuKeyType.values()[mReviewIndex] == XuKeyType.RTHUMB) {
							mPairPrompt.rightThumb();
						} 
					} else {
						pairDone();
					}
				}
			}

		}
	}

	/**
	 * Serializes the gamepad through XuSaxGamePadParser only when confirmed; the activity finishes
	 * either way.
	 */
	private void savePair(boolean save) {
		if (save) {
			XuSaxGamePadParser parser = new XuSaxGamePadParser(this);
			parser.serialize(mGamePad);
		}
		finish();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(XuPairActivity.this);
		// The dialog cannot be cancelled, so only its two buttons close it; each one dismisses the
		// dialog before calling savePair.
		builder.setMessage(XuResUtil.getStringID(this, "xu_save_gamepad_config")).setCancelable(false)
				.setPositiveButton(XuResUtil.getStringID(this, "xu_confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						savePair(true);
					}
				}).setNegativeButton(XuResUtil.getStringID(this, "xu_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						savePair(false);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
