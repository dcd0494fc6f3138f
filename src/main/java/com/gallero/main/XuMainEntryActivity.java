/*
 * Builds a start screen scaled from a 1920x1080 design to the actual display, optionally behind a
 * three-second logo, and then waits for the user to launch one of the package's activities.
 * preInit runs once on create: it computes mScale, decides whether to show the logo, and calls
 * init. init adds fixed pictures, the focusable icons from initStartIcon, the per-button pictures
 * and labels that come from parsing an XML asset with XuGameControlHandler (which is handed this
 * activity as its XuGameControlCallback), and the mouse hints from showMouse. Input goes through
 * dispatchKeyEvent, which maps gamepad buttons to center or back, and through onKeyUp and
 * dispatchTouchEvent, which finish or call startGame once isLogoDone is set in plain mode.
 * Clicking an icon calls startGame, startPair or startTvGame; startTvGame launches a fixed package
 * or, if it is not installed, offers a bundled APK copied out of the assets.
 */
package com.gallero.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gallero.gamepad.XuGamePadsMonitor;
import com.gallero.gamepad.XuPlayerKeyEvent;
import com.gallero.util.XuDebug;
import com.gallero.util.XuResUtil;
import com.gallero.util.XuUtil;
import com.gallero.view.FocusView;
import com.gallero.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Serves as the click and focus listener for its own icons and as the XuGameControlCallback, whose
 * on... methods each place one picture and one text label on mRelativeLayout using scaled
 * dimension resources.
 */
public class XuMainEntryActivity extends Activity implements OnClickListener,
		OnFocusChangeListener, XuGameControlCallback {
	private final String TAG = XuMainEntryActivity.class.getSimpleName();
	private RelativeLayout mRelativeLayout;
	private FocusView mFocusView;
	/**
	 * Uniform factor from the 1920x1080 design to the screen, set once in preInit before any
	 * getSize call; every position, size and text size goes through it.
	 */
	private float mScale;
	/**
	 * True when the screen was opened with the "from_menu" extra. In that mode touches and
	 * non-back keys never start the game, and MENU closes the screen as BACK does.
	 */
	private boolean isMenu = false;
	/**
	 * Set when the logo is skipped or its timer finishes; until then touch and key input cannot
	 * start the game.
	 */
	private boolean isLogoDone = false;
	private RoundImageView mImvStart;
	private RoundImageView mImvSetting;
	private RoundImageView mImvMore;
	/**
	 * Both the file name under the app files directory and the name of the asset it is copied from
	 * in copyAsset.
	 */
	private final String mApkName = "XuTvGame.apk";
	/**
	 * Drives the logo screen's three-second delay; only created when the logo is shown.
	 */
	private CountDownTimer mDownTimer;
	/**
	 * Receives each key event in dispatchKeyEvent and is resumed and paused with the activity;
	 * created in preInit so it exists before the first onResume.
	 */
	private XuGamePadsMonitor mGamePadsMonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate always runs before onResume, so the monitor built in preInit is never null
		// here.
		mGamePadsMonitor.onResume();
	}

	@Override
	protected void onPause() {
		// The monitor is paused before the superclass so it stops while the activity is still in
		// its resumed state.
		mGamePadsMonitor.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Order matters: mScale must be computed before setContentView and init, because every getSize
	 * call multiplies by it, and init must run before mRelativeLayout is shown in either branch.
	 */
	private void preInit() {
		mGamePadsMonitor = new XuGamePadsMonitor(this, null);
		// Sets isMenu early; initStartIcon reads the same extra again and sets isMenu as well.
		if (getIntent().getBooleanExtra("from_menu", false)) {
			isMenu = true;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		XuDebug.debug(TAG, "width: " + dm.widthPixels + " height: "
				+ dm.heightPixels);

		// Ratios of the screen to the 1920x1080 design size.
		float scaleW = dm.widthPixels / 1920f;
		float scaleH = dm.heightPixels / 1080f;

		// Takes the smaller ratio so the whole design fits on the screen. For example, 1920x1200
		// gives scaleW 1.0 and scaleH about 1.11, so mScale is 1.0 and the layout fills the width
		// with spare height.
		mScale = scaleW > scaleH ? scaleH : scaleW;

		setContentView(XuResUtil.getLayoutID(this, "xu_script_main"));
		FrameLayout layout = (FrameLayout) this.findViewById(XuResUtil.getID(
				this, "XuScriptBg"));
		// Decoding a large background picture can run out of memory; the fallback paints plain
		// white so the screen still opens.
		try {
			layout.setBackgroundResource(XuResUtil.getDrawableID(this,
					"xu_background"));
		} catch (OutOfMemoryError e) {
			layout.setBackgroundColor(android.graphics.Color.WHITE);
		}

		RelativeLayout rLayout = (RelativeLayout) this.findViewById(XuResUtil
				.getID(this, "XuScriptMainLogo"));
		// No logo in menu mode or when XuUtil.noLogo says so: the main layout is built and shown
		// at once, and input is accepted right away.
		if (isMenu || XuUtil.noLogo(this)) {
			XuDebug.debug(TAG, "isMenu");
			isLogoDone = true;
			rLayout.setVisibility(View.INVISIBLE);
			// init assigns mRelativeLayout, so it has to run before the next line uses it.
			init();
			mRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			// Big logo picture, sized and placed through getSize so it scales with the rest of the
			// design.
			int w = getSize(XuResUtil.getDimID(this, "xu_script_big_logo_w"));
			int h = getSize(XuResUtil.getDimID(this, "xu_script_big_logo_h"));
			LayoutParams lp = new LayoutParams(w, h);
			lp.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_big_logo_x"));
			lp.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_big_logo_y"));
			ImageView imv = new ImageView(this);
			imv.setImageResource(XuResUtil.getDrawableID(this, "xu_big_logo"));
			imv.setFocusable(false);
			rLayout.addView(imv, lp);

			// The main layout is built now, while the logo is showing, so it is ready when the
			// timer swaps the two.
			init();
			// Three-second countdown with one-second ticks that do nothing; only onFinish matters.
			// CountDownTimer calls back on the thread that created it, here the main thread, so
			// the views can be changed directly.
			mDownTimer = new CountDownTimer(3000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Hides the logo, shows the main layout and only then lets touch or key input
					// start the game.
					rLayout.setVisibility(View.INVISIBLE);
					mRelativeLayout.setVisibility(View.VISIBLE);
					isLogoDone = true;
				}
			};
			mDownTimer.start();
		}
	}

	/**
	 * Adds children in a fixed order; in a RelativeLayout later children draw over earlier ones,
	 * and the focusable icons are raised later with bringToFront.
	 */
	private void init() {
		mRelativeLayout = (RelativeLayout) this.findViewById(XuResUtil.getID(
				this, "XuScriptMain"));

		int w = getSize(XuResUtil.getDimID(this, "xu_script_handle_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_handle_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_handle_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_handle_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_handle"));
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		// The small logo in the corner follows the same noLogo check that skips the big logo in
		// preInit.
		if (!XuUtil.noLogo(this)) {
			w = getSize(XuResUtil.getDimID(this, "xu_script_logo_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_logo_h"));
			lp = new LayoutParams(w, h);
			lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_logo_x"));
			lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_logo_y"));
			imv = new ImageView(this);
			imv.setImageResource(XuResUtil.getDrawableID(this, "xu_logo"));
			imv.setFocusable(false);
			mRelativeLayout.addView(imv, lp);
		}

		w = getSize(XuResUtil.getDimID(this, "xu_script_qq_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_script_qq_h"));
		lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_qq_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_qq_y"));
		imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_qq"));
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		// Shown only for the exact "zh_CN" locale string and when XuUtil.isCIBN is false. A locale
		// with language but no country yields "zh_" from getLang and does not match.
		if (!XuUtil.isCIBN(this) && getLang().equals("zh_CN")) {
			w = getSize(XuResUtil.getDimID(this, "xu_script_taobao_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_taobao_h"));
			LayoutParams lp1 = new LayoutParams(w, h);
			lp1.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_taobao_x"));
			lp1.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_taobao_y"));
			ImageView imv1 = new ImageView(this);
			imv1.setImageResource(XuResUtil.getDrawableID(this, "xu_taobao"));
			imv1.setFocusable(false);
			mRelativeLayout.addView(imv1, lp1);
		}

		// Icons first, then the parsed per-button pictures and labels, then the mouse hints; each
		// step adds to the same mRelativeLayout.
		initStartIcon();
		parserGameInfo();
		showMouse();
	}

	/**
	 * Adds the L1 and right-thumb pictures plus mouse hints with their labels when XuUtil.isCIBN
	 * is true or XuUtil.isOriginal is false; the prompt picture is decided on its own below.
	 */
	private void showMouse() {
		// Exactly the opposite of the test in onL1 and onRthumb, so the L1 and right-thumb
		// pictures are placed once, either here or by those callbacks.
		if (XuUtil.isCIBN(this) || !XuUtil.isOriginal(this)) {
			int w = getSize(XuResUtil.getDimID(this, "xu_script_l1_w"));
			int h = getSize(XuResUtil.getDimID(this, "xu_script_l1_h"));
			LayoutParams lp = new LayoutParams(w, h);
			lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_l1_x"));
			lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_l1_y"));
			ImageView imv = new ImageView(this);
			imv.setImageResource(XuResUtil.getDrawableID(this, "xu_l1"));
			imv.setScaleType(ScaleType.FIT_XY);
			imv.setFocusable(false);
			mRelativeLayout.addView(imv, lp);

			w = getSize(XuResUtil.getDimID(this, "xu_script_mousep_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_mousep_h"));
			LayoutParams lp2 = new LayoutParams(w, h);
			lp2.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_mousep_x"));
			lp2.topMargin = getSize(XuResUtil
					.getDimID(this, "xu_script_mousep_y"));
			ImageView imv2 = new ImageView(this);
			imv2.setImageResource(XuResUtil.getDrawableID(this, "xu_mouse_point"));
			imv2.setScaleType(ScaleType.FIT_XY);
			imv2.setFocusable(false);
			mRelativeLayout.addView(imv2, lp2);

			LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp6.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_mousep_text_x"));
			lp6.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_mousep_text_y"));
			// Label text comes from a string resource id and is drawn in black serif at
			// getSmallTextSize pixels, like the callback labels.
			TextView txv = new TextView(this);
			txv.setTextColor(android.graphics.Color.BLACK);
			txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
			txv.setTypeface(Typeface.SERIF);
			txv.setText(XuResUtil.getStringID(this, "xu_mouse_confirm"));
			mRelativeLayout.addView(txv, lp6);

			w = getSize(XuResUtil.getDimID(this, "xu_script_rthumb_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_rthumb_h"));
			LayoutParams lp3 = new LayoutParams(w, h);
			lp3.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_rthumb_x"));
			lp3.topMargin = getSize(XuResUtil
					.getDimID(this, "xu_script_rthumb_y"));
			ImageView imv3 = new ImageView(this);
			imv3.setImageResource(XuResUtil.getDrawableID(this, "xu_rthumb"));
			imv3.setScaleType(ScaleType.FIT_XY);
			imv3.setFocusable(false);
			mRelativeLayout.addView(imv3, lp3);

			w = getSize(XuResUtil.getDimID(this, "xu_script_mouse_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_mouse_h"));
			LayoutParams lp4 = new LayoutParams(w, h);
			lp4.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_mouse_x"));
			lp4.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_mouse_y"));
			ImageView imv4 = new ImageView(this);
			imv4.setImageResource(XuResUtil.getDrawableID(this, "xu_mouse"));
			imv4.setScaleType(ScaleType.FIT_XY);
			imv4.setFocusable(false);
			mRelativeLayout.addView(imv4, lp4);

			LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp5.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_mouse_text_x"));
			lp5.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_mouse_text_y"));
			TextView txv1 = new TextView(this);
			txv1.setTextColor(android.graphics.Color.BLACK);
			txv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
			txv1.setTypeface(Typeface.SERIF);
			txv1.setText(XuResUtil.getStringID(this, "xu_open_mouse"));
			mRelativeLayout.addView(txv1, lp5);
		}

		// Independent of the branch above; the prompt picture is added whenever
		// XuUtil.showTitalMenu returns true.
		if (XuUtil.showTitalMenu(this)) {
			int w = getSize(XuResUtil.getDimID(this, "xu_script_prompt_w"));
			int h = getSize(XuResUtil.getDimID(this, "xu_script_prompt_h"));
			LayoutParams lp7 = new LayoutParams(w, h);
			lp7.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_prompt_x"));
			lp7.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_prompt_y"));
			ImageView imv7 = new ImageView(this);
			imv7.setImageResource(XuResUtil.getDrawableID(this, "xu_prompt"));
			imv7.setScaleType(ScaleType.FIT_XY);
			imv7.setFocusable(false);
			mRelativeLayout.addView(imv7, lp7);
		}
	}

	/**
	 * Chooses which focusable icons to add from the "from_menu" extra and from XuUtil.isExtension
	 * and XuUtil.needPair. Extension without pairing gives start and more icons. Extension with
	 * pairing gives start, more and setting. No extension with pairing gives start and setting. No
	 * extension without pairing gives only a non-focusable picture.
	 */
	private void initStartIcon() {
		if (!getIntent().getBooleanExtra("from_menu", false)) {
			if (XuUtil.isExtension(this)) {
				if (!XuUtil.needPair(this)) {
					// mFocusView is looked up in every branch that registers focus listeners,
					// because onFocusChange calls moveCursor, which uses it.
					mFocusView = (FocusView) this.findViewById(XuResUtil.getID(
							this, "XuScriptMainFocus"));

					int w = getSize(XuResUtil
							.getDimID(this, "xu_main_icon_w"));
					int h = getSize(XuResUtil
							.getDimID(this, "xu_main_icon_h"));
					LayoutParams lp = new LayoutParams(w, h);
					lp.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_x"));
					lp.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_y"));
					mImvStart = new RoundImageView(this);
					mImvStart.setImageResource(XuResUtil.getDrawableID(this,
							"xu_main_icon_start"));
					mImvStart.setScaleType(ScaleType.FIT_XY);
					mImvStart.setFocusable(true);
					mImvStart.setFocusableInTouchMode(true);
					mRelativeLayout.addView(mImvStart, lp);

					// Every icon shares the start icon's top margin, so they sit in one row; only
					// the left margins differ.
					w = getSize(XuResUtil.getDimID(this, "xu_main_icon_w"));
					h = getSize(XuResUtil.getDimID(this, "xu_main_icon_h"));
					LayoutParams lp1 = new LayoutParams(w, h);
					lp1.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_setting_x"));
					lp1.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_y"));
					mImvMore = new RoundImageView(this);
					mImvMore.setImageResource(XuResUtil.getDrawableID(this,
							"xu_main_icon_more"));
					mImvMore.setScaleType(ScaleType.FIT_XY);
					mImvMore.setFocusable(true);
					mImvMore.setFocusableInTouchMode(true);
					mRelativeLayout.addView(mImvMore, lp1);

					mImvStart.setOnClickListener(this);
					mImvStart.setOnFocusChangeListener(this);
					mImvMore.setOnClickListener(this);
					mImvMore.setOnFocusChangeListener(this);
				} else {
					mFocusView = (FocusView) this.findViewById(XuResUtil.getID(
							this, "XuScriptMainFocus"));

					int w = getSize(XuResUtil.getDimID(this, "xu_main_icon_w"));
					int h = getSize(XuResUtil.getDimID(this, "xu_main_icon_h"));
					LayoutParams lp = new LayoutParams(w, h);
					lp.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_more_start_x"));
					lp.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_y"));
					mImvStart = new RoundImageView(this);
					mImvStart.setImageResource(XuResUtil.getDrawableID(this,
							"xu_main_icon_start"));
					mImvStart.setScaleType(ScaleType.FIT_XY);
					mImvStart.setFocusable(true);
					mImvStart.setFocusableInTouchMode(true);
					mRelativeLayout.addView(mImvStart, lp);

					w = getSize(XuResUtil.getDimID(this, "xu_main_icon_w"));
					h = getSize(XuResUtil.getDimID(this, "xu_main_icon_h"));
					LayoutParams lp1 = new LayoutParams(w, h);
					lp1.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_more_more_x"));
					lp1.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_y"));
					mImvMore = new RoundImageView(this);
					mImvMore.setImageResource(XuResUtil.getDrawableID(this,
							"xu_main_icon_more"));
					mImvMore.setScaleType(ScaleType.FIT_XY);
					mImvMore.setFocusable(true);
					mImvMore.setFocusableInTouchMode(true);
					mRelativeLayout.addView(mImvMore, lp1);

					w = getSize(XuResUtil.getDimID(this, "xu_main_icon_w"));
					h = getSize(XuResUtil.getDimID(this, "xu_main_icon_h"));
					LayoutParams lp2 = new LayoutParams(w, h);
					lp2.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_more_setting_x"));
					lp2.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_y"));
					mImvSetting = new RoundImageView(this);
					mImvSetting.setImageResource(XuResUtil.getDrawableID(this,
							"xu_main_icon_setting"));
					mImvSetting.setScaleType(ScaleType.FIT_XY);
					mImvSetting.setFocusable(true);
					mImvSetting.setFocusableInTouchMode(true);
					mRelativeLayout.addView(mImvSetting, lp2);

					mImvStart.setOnClickListener(this);
					mImvStart.setOnFocusChangeListener(this);
					mImvMore.setOnClickListener(this);
					mImvMore.setOnFocusChangeListener(this);
					mImvSetting.setOnClickListener(this);
					mImvSetting.setOnFocusChangeListener(this);
				}
			} else {
				if (!XuUtil.needPair(this)) {
					// In this case no icon can be clicked; the screen starts the game through
					// dispatchTouchEvent and onKeyUp, which only act when neither isExtension nor
					// needPair is true.
					int w = getSize(XuResUtil.getDimID(this, "xu_script_go_w"));
					int h = getSize(XuResUtil.getDimID(this, "xu_script_go_h"));
					LayoutParams lp = new LayoutParams(w, h);
					lp.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_script_go_x"));
					lp.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_script_go_y"));
					ImageView imv = new ImageView(this);
					imv.setImageResource(XuResUtil.getDrawableID(this, "xu_go"));
					imv.setFocusable(false);
					mRelativeLayout.addView(imv, lp);
				} else {
					mFocusView = (FocusView) this.findViewById(XuResUtil.getID(
							this, "XuScriptMainFocus"));

					int w = getSize(XuResUtil
							.getDimID(this, "xu_main_icon_w"));
					int h = getSize(XuResUtil
							.getDimID(this, "xu_main_icon_h"));
					LayoutParams lp = new LayoutParams(w, h);
					lp.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_x"));
					lp.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_y"));
					mImvStart = new RoundImageView(this);
					mImvStart.setImageResource(XuResUtil.getDrawableID(this,
							"xu_main_icon_start"));
					mImvStart.setScaleType(ScaleType.FIT_XY);
					mImvStart.setFocusable(true);
					mImvStart.setFocusableInTouchMode(true);
					mRelativeLayout.addView(mImvStart, lp);

					w = getSize(XuResUtil.getDimID(this, "xu_main_icon_w"));
					h = getSize(XuResUtil.getDimID(this, "xu_main_icon_h"));
					LayoutParams lp1 = new LayoutParams(w, h);
					lp1.leftMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_setting_x"));
					lp1.topMargin = getSize(XuResUtil.getDimID(this,
							"xu_main_icon_start_y"));
					mImvSetting = new RoundImageView(this);
					mImvSetting.setImageResource(XuResUtil.getDrawableID(this,
							"xu_main_icon_setting"));
					mImvSetting.setScaleType(ScaleType.FIT_XY);
					mImvSetting.setFocusable(true);
					mImvSetting.setFocusableInTouchMode(true);
					mRelativeLayout.addView(mImvSetting, lp1);

					mImvStart.setOnClickListener(this);
					mImvStart.setOnFocusChangeListener(this);
					mImvSetting.setOnClickListener(this);
					mImvSetting.setOnFocusChangeListener(this);
				}
			}
		} else {
			// Coming from the menu, no icons are added and menu mode is set.
			isMenu = true;
		}
	}

	/**
	 * Resource dimensions are already in pixels for the screen density, and this multiplies them
	 * by mScale and truncates. For example, a 300px dimension with mScale 0.6667 gives 200.01,
	 * which becomes 200.
	 */
	private int getSize(int id) {
		return (int) (mScale * getResources().getDimension(id));
	}

	/**
	 * Kept as a float and passed with COMPLEX_UNIT_PX, so the text is not scaled again by the
	 * TextView.
	 */
	private float getSmallTextSize() {
		return mScale
				* getResources().getDimension(
						XuResUtil.getDimID(this, "xu_text_small_font"));
	}

	/**
	 * Each callback adds a fixed-size picture for its button and a wrap-content label holding the
	 * given text; the label uses its own x and y dimensions, separate from the picture's.
	 */
	@Override
	public void onA(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_a_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_a_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_a_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_a_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_a"));
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_a_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_a_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onB(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_b_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_b_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_b_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_b_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_b"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_b_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_b_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onX(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_x_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_x_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_x_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_x_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_x"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_x_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_x_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onY(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_y_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_y_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_y_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_y_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_y"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_y_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_y_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onL1(String text) {
		// The picture and label go in their normal places only under the condition opposite to
		// showMouse's. Otherwise showMouse has already placed the L1 picture, and only the label
		// is added at the "_down" position.
		if (!XuUtil.isCIBN(this) && XuUtil.isOriginal(this)) {
			int w = getSize(XuResUtil.getDimID(this, "xu_script_l1_w"));
			int h = getSize(XuResUtil.getDimID(this, "xu_script_l1_h"));
			LayoutParams lp = new LayoutParams(w, h);
			lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_l1_x"));
			lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_l1_y"));
			ImageView imv = new ImageView(this);
			imv.setImageResource(XuResUtil.getDrawableID(this, "xu_l1"));
			imv.setScaleType(ScaleType.FIT_XY);
			imv.setFocusable(false);
			mRelativeLayout.addView(imv, lp);

			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_l1_x"));
			lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_l1_y"));
			TextView txv = new TextView(this);
			txv.setTextColor(android.graphics.Color.BLACK);
			txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
			txv.setTypeface(Typeface.SERIF);
			txv.setText(text);
			mRelativeLayout.addView(txv, lp1);
		} else {
			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_text_l1_down_x"));
			lp1.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_text_l1_down_y"));
			TextView txv = new TextView(this);
			txv.setTextColor(android.graphics.Color.BLACK);
			txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
			txv.setTypeface(Typeface.SERIF);
			txv.setText(text);
			mRelativeLayout.addView(txv, lp1);
		}
	}

	@Override
	public void onL2(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_l2_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_l2_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_l2_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_l2_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_l2"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_l2_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_l2_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onR1(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_r1_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_r1_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_r1_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_r1_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_r1"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_r1_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_r1_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onR2(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_r2_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_r2_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_r2_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_r2_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_r2"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_r2_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_r2_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onFour(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_four_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_four_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_four_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_four_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_four"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_four_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_four_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onLthumb(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_lthumb_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_lthumb_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_lthumb_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_lthumb_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_lthumb"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_lthumb_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_lthumb_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onRthumb(String text) {
		// Same split as onL1: under the opposite condition showMouse already drew the right-thumb
		// picture, so only the label is placed at its "_down" position.
		if (!XuUtil.isCIBN(this) && XuUtil.isOriginal(this)) {
			int w = getSize(XuResUtil.getDimID(this, "xu_script_rthumb_w"));
			int h = getSize(XuResUtil.getDimID(this, "xu_script_rthumb_h"));
			LayoutParams lp = new LayoutParams(w, h);
			lp.leftMargin = getSize(XuResUtil
					.getDimID(this, "xu_script_rthumb_x"));
			lp.topMargin = getSize(XuResUtil
					.getDimID(this, "xu_script_rthumb_y"));
			ImageView imv = new ImageView(this);
			imv.setImageResource(XuResUtil.getDrawableID(this, "xu_rthumb"));
			imv.setScaleType(ScaleType.FIT_XY);
			imv.setFocusable(false);
			mRelativeLayout.addView(imv, lp);

			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = getSize(XuResUtil
					.getDimID(this, "xu_text_rthumb_x"));
			lp1.topMargin = getSize(XuResUtil
					.getDimID(this, "xu_text_rthumb_y"));
			TextView txv = new TextView(this);
			txv.setTextColor(android.graphics.Color.BLACK);
			txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
			txv.setTypeface(Typeface.SERIF);
			txv.setText(text);
			mRelativeLayout.addView(txv, lp1);
		} else {
			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_text_rthumb_down_x"));
			lp1.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_text_rthumb_down_y"));
			TextView txv = new TextView(this);
			txv.setTextColor(android.graphics.Color.BLACK);
			txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
			txv.setTypeface(Typeface.SERIF);
			txv.setText(text);
			mRelativeLayout.addView(txv, lp1);
		}
	}

	@Override
	public void onSelect(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_select_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_select_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_select_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_select_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_select"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_select_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_select_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	@Override
	public void onStart(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_script_start_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_start_h"));
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_start_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_start_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_start"));
		imv.setScaleType(ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_text_start_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_text_start_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(android.graphics.Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * Passes touches on normally in menu mode, before the logo is done, or when pairing or
	 * extension is active; in those cases the icons handle input.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isMenu || !isLogoDone || XuUtil.needPair(this) || XuUtil.isExtension(this)) {
			return super.dispatchTouchEvent(ev);
		}
		// A finger lift starts the game and closes this screen; down and move events still reach
		// the views.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			startGame();
			finish();
		} else {
			return super.dispatchTouchEvent(ev);
		}
		// Reports the lift as consumed so it is not also given to the views of a finishing
		// activity.
		return true;
	}

	/**
	 * Each event is wrapped and handed to the monitor; the wrapper's pKeyCode, read after that
	 * call, picks the branch, and a copy with the chosen key code is sent on through the normal
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		XuPlayerKeyEvent e = new XuPlayerKeyEvent(event);
		mGamePadsMonitor.getPlayerKeyEvent(e);
		// The confirm and back branches always report the event as handled, whatever the
		// superclass returned.
		boolean result = true;
		switch (e.pKeyCode) {
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			XuDebug.debug(TAG, "call enter");
			// A, X, Start and Select all act as DPAD_CENTER, so they click the focused icon.
			super.dispatchKeyEvent(getKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER,
					event));
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_Y:
			XuDebug.debug(TAG, "call back");
			// B and Y act as BACK; their release then reaches onKeyUp as KEYCODE_BACK unless a
			// view consumes it, and that closes the screen.
			super.dispatchKeyEvent(getKeyEvent(KeyEvent.KEYCODE_BACK,
					event));
			break;
		default:
			// Any other key is passed on under pKeyCode, and its result is returned as is.
			result = super.dispatchKeyEvent(getKeyEvent(e.pKeyCode, event));
			break;
		}
		return result;
	}

	/**
	 * Copies the event's times, action, repeat count, meta state, device, scan code and flags, and
	 * replaces only the key code, so down/up pairing and repeats survive the remap.
	 */
	private KeyEvent getKeyEvent(int keycode, KeyEvent event) {
		return new KeyEvent(event.getDownTime(), event.getEventTime(),
				event.getAction(), keycode, event.getRepeatCount(),
				event.getMetaState(), event.getDeviceId(), event.getScanCode(),
				event.getFlags());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// BACK always closes the screen; MENU closes it only in menu mode. Both return true and
		// skip the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| (isMenu && keyCode == KeyEvent.KEYCODE_MENU)) {
			finish();
		} else {
			// Any other released key starts the game, but only after the logo, outside menu mode
			// and with neither pairing nor extension.
			if (isMenu || !isLogoDone || XuUtil.needPair(this) || XuUtil.isExtension(this)) {
				return super.onKeyUp(keyCode, event);
			}
			startGame();
			finish();
		}
		return true;
	}

	/**
	 * Launches every activity in this package that answers "gallero.action.origin.MAIN", in
	 * display-label order, and finishes after each launch. If none match, nothing starts.
	 */
	private void startGame() {
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent("gallero.action.origin.MAIN", null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// MATCH_DEFAULT_ONLY returns only activities that declare CATEGORY_DEFAULT for this
		// action.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(resolveInfos,
				new ResolveInfo.DisplayNameComparator(pm));
		Iterator<ResolveInfo> iter = resolveInfos.iterator();
		while (iter.hasNext()) {
			ResolveInfo reInfo = iter.next();
			// Other apps may answer the same action; only activities in this package are launched.
			if (reInfo.activityInfo.packageName.equals(getPackageName())) {
				Intent launchIntent = new Intent();
				launchIntent.setComponent(new ComponentName(
						getPackageName(), reInfo.activityInfo.name));
				startActivity(launchIntent);
				finish();
			}
		}
	}

	/**
	 * Launches every activity in this package that answers the
	 * "gallero.action.origin.gamepad.LIST" action, in display-label order. Unlike startGame it
	 * does not finish, so this screen stays under them.
	 */
	private void startPair() {
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent("gallero.action.origin.gamepad.LIST", null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(resolveInfos,
				new ResolveInfo.DisplayNameComparator(pm));
		Iterator<ResolveInfo> iter = resolveInfos.iterator();
		while (iter.hasNext()) {
			ResolveInfo reInfo = iter.next();
			if (reInfo.activityInfo.packageName.equals(getPackageName())) {
				Intent launchIntent = new Intent();
				launchIntent.setComponent(new ComponentName(
						getPackageName(), reInfo.activityInfo.name));
				startActivity(launchIntent);
			}
		}
	}

	/**
	 * Joins language and country with an underscore, e.g. Chinese in China gives "zh_CN"; all
	 * locale checks in this class compare against that exact string.
	 */
	private String getLang() {
		Locale loc = Locale.getDefault();
		String lang = loc.getLanguage() + "_" + loc.getCountry();
		return lang;
	}

	/**
	 * Picks the control-layout XML asset for the locale and parses it with XuGameControlHandler.
	 * Returns false only when no matching file is listed; parse and IO failures are printed and
	 * still return true.
	 */
	private boolean parserGameInfo() {
		AssetManager assets = this.getAssets();
		String gamePath = "";
		try {
			int index = -1;
			String[] files = assets.list(gamePath);
			for (int i = 0; i < files.length; i++) {
				// The zh_CN locale uses xu_game_control.xml; every other locale looks for
				// xu_game_control_en.xml first.
				if (getLang().equals("zh_CN")) {
					if (files[i].equals("xu_game_control.xml")) {
						index = i;
						break;
					}
				} else {
					if (files[i].equals("xu_game_control_en.xml")) {
						index = i;
						break;
					}
				}
			}
			// A non-zh_CN locale without the "_en" file falls back to xu_game_control.xml. For
			// example, with en_US and only xu_game_control.xml present, the first loop finds
			// nothing and this loop finds it.
			if (!getLang().equals("zh_CN") && index == -1) {
				files = assets.list(gamePath);
				for (int i = 0; i < files.length; i++) {
					if (files[i].equals("xu_game_control.xml")) {
						index = i;
						break;
					}
				}
			}
			if (index == -1) {
				return false;
			}
			InputStream assetFile = assets.open(gamePath + files[index]);
			// The handler receives this activity, which implements XuGameControlCallback, so the
			// onA ... onStart methods here are the ones it can reach while the document is parsed.
			XuGameControlHandler handler = new XuGameControlHandler(this);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xreader = sp.getXMLReader();
			xreader.setContentHandler(handler);
			InputSource is = new InputSource(assetFile);
			xreader.parse(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// Also reached after a caught parse or IO error; any pictures and labels added before the
		// error stay on screen.
		return true;
	}

	/**
	 * Opens the app with the fixed package name when it is installed; otherwise it copies the
	 * bundled APK out of the assets and asks the system to install it.
	 */
	private void startTvGame() {
		PackageManager pm = getPackageManager();
		try {
			// Used only as an existence check: NameNotFoundException sends control to the install
			// branch.
			pm.getPackageInfo("com.xu.xutvgame",
					PackageManager.GET_ACTIVITIES);
			Intent in = pm.getLaunchIntentForPackage("com.xu.xutvgame");
			// An installed package with no launcher activity is treated like a failed launch: the
			// exception is caught below and only printed.
			if (in == null) {
				throw new ActivityNotFoundException();
			}
			// NEW_TASK with RESET_TASK_IF_NEEDED starts the app in its own task, or brings that
			// task up in a clean state.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(in);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			// Not installed: copyApk returns null when the copy fails, and then nothing else
			// happens.
			String apk = copyApk();
			Log.d(TAG, "apk: " + apk);
			if (apk == null) {
				return;
			}
			Intent i = null;
			try {
				// Mode 644 makes the copied file readable by other users, so the installer can
				// read it from the app's private files directory.
				Runtime.getRuntime().exec("chmod 644 " + apk);

				i = new Intent();
				i.setAction(android.content.Intent.ACTION_VIEW);
				// The package-archive MIME type with a file URI routes the intent to the system
				// package installer.
				i.setDataAndType(Uri.parse("file://" + apk),
						"application/vnd.android.package-archive");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The path is the app files directory plus mApkName, or null when the copy fails.
	 */
	private String copyApk() {
		String apkPath = getApplicationContext().getFilesDir()
				.getAbsolutePath()
				+ File.separator + mApkName;
		// copyAsset opens the asset with the same name as this file, so the asset must be named
		// mApkName.
		File f = new File(apkPath);
		if (!copyAsset(f)) {
			return null;
		}
		return apkPath;
	}

	/**
	 * Copies the asset named like the target file into it, unless the file is already there, in
	 * which case it is used as is with no check of its content. Returns false only when the copy
	 * throws.
	 */
	private boolean copyAsset(File file) {
		if (file.exists()) {
			Log.d(TAG, file.getName() + " exist");
		} else {
			try {
				Log.d(TAG, "Copy: " + file.getName());
				// Opens the asset by the target file's bare name.
				InputStream in = getAssets().open(file.getName());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[2048];
				int len;
				// Copies in 2048-byte chunks until read returns -1 at the end of the asset.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partly written file, so the next call tries a fresh copy instead of
				// finding it and reusing it.
				file.delete();
				return false;
			}
		}
		return true;
	}

	/**
	 * Places the focus frame 5% larger than the view on each side plus a 15px border. For a
	 * 200x100 view at (100,50) the arguments are 100-10-15=75, 50-5-15=30, 220+30=250 and
	 * 110+30=140. The view is brought to front first so the frame draws above the icons.
	 */
	private void moveCursor(View v) {
		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		mFocusView.bringToFront();

		mFocusView.move(rect.left - rect.width() * 0.05f - 15, rect.top
				- rect.height() * 0.05f - 15, rect.width() * 1.1f + 30,
				rect.height() * 1.1f + 30);
	}

	/**
	 * A new Animation is loaded on each call, so each view gets its own instance.
	 */
	private Animation getFocusAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this,
				XuResUtil.getAnimID(this, "anim_item_focus"));
		return anim;
	}

	private Animation getUnFocusAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this,
				XuResUtil.getAnimID(this, "anim_item_unfocus"));
		return anim;
	}

	/**
	 * On focus, the icon is raised above its neighbours, plays the focus animation, and the frame
	 * moves onto it; on losing focus only the unfocus animation runs.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			v.bringToFront();
			v.startAnimation(getFocusAnimation());
			moveCursor(v);
		} else {
			v.startAnimation(getUnFocusAnimation());
		}
	}

	/**
	 * The start icon starts the game and the setting icon starts pairing; the only other view that
	 * registers this listener is mImvMore, so the last branch serves the more icon.
	 */
	@Override
	public void onClick(View v) {
		if (v == mImvStart) {
			startGame();
		} else if (v == mImvSetting) {
			startPair();
		} else {
			startTvGame();
		}
	}
}
