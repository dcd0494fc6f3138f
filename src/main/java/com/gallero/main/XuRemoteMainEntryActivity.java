/*
 * Shows a start screen laid out on a 1920x1080 design. Positions come from dimension resources
 * multiplied by mScale. It shows a big logo for three seconds unless XuUtil.noLogo is true, then a
 * main layer with icons and remote-key hints. preInit computes mScale first, builds the logo and
 * calls init. init lays out the main layer, then parses a game-control XML asset with this
 * activity as the handler's callback, and the on* methods add hint images and labels to
 * mRelativeLayout. Once isLogoDone is set, a released key or touch can call startGame; in
 * extension mode, two focusable buttons start that game or open or install a separate TV game.
 */
package com.gallero.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Acts as its own click, focus and remote-control callback. All layout work runs from onCreate on
 * the UI thread, so fields assigned in init exist before the timer, key, touch or focus handlers
 * use them.
 */
public class XuRemoteMainEntryActivity extends Activity implements
		View.OnClickListener, View.OnFocusChangeListener,
		XuGameRemoteControlCallback {
	private final String TAG = "XuRemoteMainEntryActivity";
	/**
	 * Created only in extension mode inside init; otherwise it stays null and no click or focus
	 * listener is registered anywhere.
	 */
	private RoundImageView mImvStart;
	private RoundImageView mImvMore;
	/**
	 * Looked up only in extension mode, where moveCursor draws it around the focused button.
	 */
	private FocusView mFocusView;
	/**
	 * Assigned by init, so preInit must call init before anything dereferences it; the timer's
	 * onFinish reveals it and the remote-key callbacks add views to it.
	 */
	private RelativeLayout mRelativeLayout;

	/**
	 * copyAsset opens the asset under the destination file's own name, so this name must match the
	 * bundled asset.
	 */
	private final String mApkName = "XuTvGame.apk";
	
	/**
	 * Stays false while the big logo shows, so keys and touches cannot launch yet; set true at
	 * once when noLogo applies, or when the timer finishes.
	 */
	private boolean isLogoDone = false;
	/**
	 * Set from the from_menu intent extra; when true, no key or touch starts the game, and MENU
	 * closes the screen as BACK does.
	 */
	private boolean isMenu = false;

	private float mScale; // 相对1920x1080取宽高中较小的缩放比例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void preInit() {
		if (getIntent().getBooleanExtra("from_menu", false)) {
			isMenu = true;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		XuDebug.debug(TAG, "width: " + dm.widthPixels + " height: "
				+ dm.heightPixels);

		// Each axis is compared with the design size and the smaller ratio is kept, so the design
		// fits both axes. Example: 1920x1200 gives wh=1.0 and hh≈1.111, so mScale=1.0; 1280x720
		// gives 0.667 on both.
		float wh = dm.widthPixels / 1920.0f;
		float hh = dm.heightPixels / 1080.0f;
		mScale = wh > hh ? hh : wh;

		// The content view must be set before any findViewById here or in init.
		setContentView(XuResUtil.getLayoutID(this, "xu_script_main"));
		// 设置背景
		FrameLayout layout = (FrameLayout) findViewById(XuResUtil.getID(this,
				"XuScriptBg"));
		// Catching OutOfMemoryError while loading the large background falls back to a plain white
		// fill instead of ending the activity.
		try {
			layout.setBackgroundResource(XuResUtil.getDrawableID(this,
					"xu_background"));
		} catch (OutOfMemoryError e) {
			layout.setBackgroundColor(Color.WHITE); // 白色背景
		}

		RelativeLayout rLayout = (RelativeLayout) findViewById(XuResUtil.getID(
				this, "XuScriptMainLogo"));
		// The big splash logo sits inside XuScriptMainLogo, and hiding that container is what ends
		// the splash.
		int w = getSize(XuResUtil.getDimID(this, "xu_script_big_logo_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_script_big_logo_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this,
				"xu_script_big_logo_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_big_logo_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_big_logo"));
		imv.setFocusable(false);
		rLayout.addView(imv, lp);

		// With no logo, the splash is hidden and the main layer shown at once. init must run first
		// because it assigns mRelativeLayout, which the next line dereferences.
		if (XuUtil.noLogo(this)) {
			XuDebug.debug(TAG, "isMenu");
			isLogoDone = true;
			rLayout.setVisibility(View.INVISIBLE);
			init();
			mRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			// init runs before the timer starts, so mRelativeLayout is already assigned when
			// onFinish reveals it.
			init();
			// Calls onFinish once after 3000 ms; the 1000 ms ticks do nothing. The anonymous class
			// can capture rLayout because that local is never reassigned.
			mDownTimer = new CountDownTimer(3000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Visibility is swapped before isLogoDone is raised, so the key and touch
					// launch paths open only once the main layer is showing.
					rLayout.setVisibility(View.INVISIBLE);
					mRelativeLayout.setVisibility(View.VISIBLE);
					isLogoDone = true;
				}

			};
			mDownTimer.start();
		}
	}

	/**
	 * Builds the main layer. Each image gets a size and margins from a scaled dimension pair, and
	 * later addView calls draw above earlier ones.
	 */
	private void init() {
		mRelativeLayout = (RelativeLayout) findViewById(XuResUtil.getID(this,
				"XuScriptMain"));
		// 中间
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_icon_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_icon_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_icon_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_icon_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_icon"));
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		// The small corner logo appears only when the big splash logo is used too.
		if (!XuUtil.noLogo(this)) {
			// 左上角logo
			w = getSize(XuResUtil.getDimID(this, "xu_script_logo_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_logo_h"));
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					w, h);
			lp1.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_logo_x"));
			lp1.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_logo_y"));
			ImageView imv1 = new ImageView(this);
			imv1.setImageResource(XuResUtil.getDrawableID(this, "xu_logo"));
			imv1.setFocusable(false);
			mRelativeLayout.addView(imv1, lp1);
		}

		// QQ微信
		w = getSize(XuResUtil.getDimID(this, "xu_script_qq_w"));
		h = getSize(XuResUtil.getDimID(this, "xu_script_qq_h"));
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(w, h);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_script_qq_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this, "xu_script_qq_y"));
		ImageView imv1 = new ImageView(this);
		imv1.setImageResource(XuResUtil.getDrawableID(this, "xu_qq"));
		imv1.setFocusable(false);
		mRelativeLayout.addView(imv1, lp1);

		// 淘宝
		if (!XuUtil.isCIBN(this) && getLang().equals("zh_CN")) {
			w = getSize(XuResUtil.getDimID(this, "xu_script_taobao_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_taobao_h"));
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					w, h);
			lp2.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_taobao_x"));
			lp2.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_taobao_y"));
			ImageView imv2 = new ImageView(this);
			imv2.setImageResource(XuResUtil.getDrawableID(this, "xu_taobao"));
			imv2.setFocusable(false);
			mRelativeLayout.addView(imv2, lp2);
		}

		// Extension mode adds two focusable buttons that share one size and one y offset, and
		// wires listeners to both. Otherwise a single non-focusable image is shown, and launching
		// relies only on the key and touch handlers.
		if (XuUtil.isExtension(this)) {
			mFocusView = (FocusView) findViewById(XuResUtil.getID(this,
					"XuScriptMainFocus"));
			// 左下角
			w = getSize(XuResUtil.getDimID(this, "xu_main_icon_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_main_icon_h"));
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					w, h);
			lp2.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_main_icon_start_x"));
			lp2.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_main_icon_start_y"));
			mImvStart = new RoundImageView(this);
			mImvStart.setImageResource(XuResUtil.getDrawableID(this,
					"xu_main_icon_start"));
			mImvStart.setScaleType(ImageView.ScaleType.FIT_XY);
			mImvStart.setFocusable(true);
			mImvStart.setFocusableInTouchMode(true);
			mRelativeLayout.addView(mImvStart, lp2);

			w = getSize(XuResUtil.getDimID(this, "xu_main_icon_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_main_icon_h"));
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
					w, h);
			lp3.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_main_icon_setting_x"));
			lp3.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_main_icon_start_y"));
			mImvMore = new RoundImageView(this);
			mImvMore.setImageResource(XuResUtil.getDrawableID(this,
					"xu_main_icon_more"));
			mImvMore.setScaleType(ImageView.ScaleType.FIT_XY);
			mImvMore.setFocusable(true);
			mImvMore.setFocusableInTouchMode(true);
			mRelativeLayout.addView(mImvMore, lp3);

			mImvStart.setOnClickListener(this);
			mImvStart.setOnFocusChangeListener(this);
			mImvMore.setOnClickListener(this);
			mImvMore.setOnFocusChangeListener(this);
		} else {
			w = getSize(XuResUtil.getDimID(this, "xu_script_go_w"));
			h = getSize(XuResUtil.getDimID(this, "xu_script_go_h"));
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					w, h);
			lp2.leftMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_go_x"));
			lp2.topMargin = getSize(XuResUtil.getDimID(this,
					"xu_script_go_y"));
			ImageView imv2 = new ImageView(this);
			imv2.setImageResource(XuResUtil.getDrawableID(this, "xu_go"));
			imv2.setFocusable(false);
			mRelativeLayout.addView(imv2, lp2);
		}

		// Runs last, so the remote-key hint views land above everything placed here; its boolean
		// result is not used.
		parserGameInfo();
	}

	// 返回缩放过大小
	private int getSize(int id) {
		return (int) (mScale * (getResources().getDimension(id)));
	}

	/**
	 * Scales like getSize but stays a float, since callers apply it with COMPLEX_UNIT_PX.
	 */
	private float getSmallTextSize() {
		return mScale
				* (getResources().getDimension(
						XuResUtil.getDimID(this, "xu_text_small_font")));
	}

	/**
	 * Joins language and country with an underscore, so zh and CN give zh_CN; an empty country
	 * gives a string such as en_, which never equals zh_CN.
	 */
	private String getLang() {
		Locale loc = Locale.getDefault();
		String lang = loc.getLanguage() + "_" + loc.getCountry();
		return lang;
	}

	/**
	 * Picks one control file from the asset root: xu_game_control.xml for zh_CN, otherwise
	 * xu_game_control_en.xml, falling back to the Chinese file. Returns false only when neither is
	 * found; IO, SAX and parser-setup exceptions are printed and the method still returns true.
	 */
	private boolean parserGameInfo() {
		int index = -1;

		AssetManager assets = getAssets();
		try {
			String[] files = assets.list("");
			for (int i = 0; i < files.length; i++) {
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

			// Example: for en_US with only xu_game_control.xml present, the first loop finds
			// nothing and this second scan selects the Chinese file.
			if (!getLang().equals("zh_CN") && index == -1) {
				files = assets.list("");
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

			// index refers to the files array from the scan that matched, so the name opened is
			// the one just found.
			InputStream assetFile = assets.open(files[index]);

			// The handler receives this activity as its callback. SAX parsing is synchronous, so
			// any callback the handler makes runs inside parse() on this thread, before init
			// returns.
			XuGameRemoteControlHandler handler = new XuGameRemoteControlHandler(
					this);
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
	 * Adds a key image and a label beside it; the wrap-content label grows rightward from its left
	 * margin.
	 */
	@Override
	public void onLeft(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_left_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_left_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_left_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_left_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_l_r"));
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_left_text_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_left_text_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * Uses the same image as onLeft. The label has the fixed width xu_remote_back_text_w with
	 * right gravity, so its text ends at the box's right edge and longer text extends leftward.
	 */
	@Override
	public void onRight(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_right_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_right_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_right_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_right_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_l_r"));
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				getSize(XuResUtil.getDimID(this, "xu_remote_back_text_w")),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_right_text_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_right_text_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		txv.setGravity(Gravity.RIGHT);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * The label is wrap-content like onLeft's, so it starts at its left margin.
	 */
	@Override
	public void onUp(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_up_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_up_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_up_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_up_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_up"));
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_up_text_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_up_text_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * The label is a fixed-width, right-aligned box like onRight's.
	 */
	@Override
	public void onDown(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_down_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_down_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_down_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_down_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_down"));
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				getSize(XuResUtil.getDimID(this, "xu_remote_back_text_w")),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_down_text_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_down_text_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		txv.setGravity(Gravity.RIGHT);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * The label is a fixed-width, right-aligned box like onRight's.
	 */
	@Override
	public void onEnter(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_enter_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_enter_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_enter_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_enter_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_enter"));
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				getSize(XuResUtil.getDimID(this, "xu_remote_back_text_w")),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_enter_text_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_enter_text_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		txv.setGravity(Gravity.RIGHT);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * The label is wrap-content, so it starts at its left margin.
	 */
	@Override
	public void onMenu(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_menu_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_menu_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_menu_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_menu_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_menu"));
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_menu_text_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_menu_text_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * The width xu_remote_back_text_w, named after this key, also sizes the labels of onRight,
	 * onDown and onEnter.
	 */
	@Override
	public void onBack(String text) {
		int w = getSize(XuResUtil.getDimID(this, "xu_remote_back_w"));
		int h = getSize(XuResUtil.getDimID(this, "xu_remote_back_h"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = getSize(XuResUtil.getDimID(this, "xu_remote_back_x"));
		lp.topMargin = getSize(XuResUtil.getDimID(this, "xu_remote_back_y"));
		ImageView imv = new ImageView(this);
		imv.setImageResource(XuResUtil.getDrawableID(this, "xu_remote_back"));
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setFocusable(false);
		mRelativeLayout.addView(imv, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				getSize(XuResUtil.getDimID(this, "xu_remote_back_text_w")),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_back_text_x"));
		lp1.topMargin = getSize(XuResUtil.getDimID(this,
				"xu_remote_back_text_y"));
		TextView txv = new TextView(this);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallTextSize());
		txv.setTypeface(Typeface.SERIF);
		txv.setText(text);
		txv.setGravity(Gravity.RIGHT);
		mRelativeLayout.addView(txv, lp1);
	}

	/**
	 * Queries activities for the custom action with the default category, and starts each one
	 * whose package is this app by explicit component, finishing this screen after each start. If
	 * none match, nothing starts here; only callers that call finish() themselves then close the
	 * screen.
	 */
	private void startGame() {
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(
				"gallero.action.origin.MAIN", null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		// DisplayNameComparator orders the matches by their loaded labels, so launch order follows
		// labels rather than query order.
		Collections.sort(resolveInfos,
				new ResolveInfo.DisplayNameComparator(pm));

		for (ResolveInfo reInfo : resolveInfos) {
			if (reInfo.activityInfo.packageName.equals(getPackageName())) {
				Intent launchIntent = new Intent();
				launchIntent
						.setComponent(new ComponentName(getPackageName(),
								reInfo.activityInfo.name));
				startActivity(launchIntent);
				finish();
			}
		}
	}

	// 启动画面显示计时，结束后隐藏大logo
	private CountDownTimer mDownTimer;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;

		// Touches pass to the views unchanged while the splash shows, in menu mode, when
		// XuUtil.needPair is true, or in extension mode, where the buttons handle clicks.
		if (isMenu || !isLogoDone || XuUtil.needPair(this) || XuUtil.isExtension(this)) {
			ret = super.dispatchTouchEvent(ev);
			return ret;
		}

		// Only the release of a gesture launches, and that event is reported as handled; down and
		// move events still reach the views.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			startGame();
			finish();
		} else {
			ret = super.dispatchTouchEvent(ev);
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;

		// BACK always closes the screen. MENU closes it only in menu mode; outside menu mode it
		// falls through and can start the game like any other key.
		if (keyCode == KeyEvent.KEYCODE_BACK || (isMenu && keyCode == KeyEvent.KEYCODE_MENU)) {
			finish();
			return ret;
		}
		
		// Once the logo is done and the screen was not opened from the menu nor in extension mode,
		// releasing any other key starts the game and closes this screen.
		if (isMenu || !isLogoDone || XuUtil.isExtension(this)) {
			ret = super.onKeyUp(keyCode, event);
			return ret;
		}

		startGame();
		finish();
		return ret;
	}

	/**
	 * Only mImvStart and mImvMore get this listener, so the else branch means the more button.
	 */
	@Override
	public void onClick(View v) {
		if (v == mImvStart) {
			startGame();
		} else {
			startTvGame();
		}
	}

	/**
	 * getGlobalVisibleRect gives window coordinates. Example: a 200x100 view at (100, 50) yields
	 * 75, 30, 250, 140. The position moves out by 5% of the size plus 15, and the size grows by
	 * 10% plus 30, the same margin on each side. bringToFront raises the frame within its parent.
	 */
	private void moveCursor(View v) {
		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		mFocusView.bringToFront();
		mFocusView.move(rect.left - rect.width() * 0.05f - 15, rect.top
				- rect.height() * 0.05f - 15, rect.width() * 1.1f + 30,
				rect.height() * 1.1f + 30);
	}

	private Animation getFocusAnimation() {
		return AnimationUtils.loadAnimation(XuRemoteMainEntryActivity.this,
				XuResUtil.getAnimID(XuRemoteMainEntryActivity.this,
						"anim_item_focus"));
	}

	private Animation getUnFocusAnimation() {
		return AnimationUtils.loadAnimation(XuRemoteMainEntryActivity.this,
				XuResUtil.getAnimID(XuRemoteMainEntryActivity.this,
						"anim_item_unfocus"));
	}

	/**
	 * On gaining focus, the button is raised and animated before the frame moves to it. On losing
	 * focus, only the unfocus animation plays, and the frame stays until another button gains
	 * focus.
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
	 * Copies the asset of the same name into the file in 2048-byte chunks, until read returns -1.
	 * An existing file counts as success without its contents being checked. On any exception, the
	 * partial file is deleted and false is returned.
	 */
	private boolean copyAsset(File file) {
		boolean ret = true;
		if (file.exists()) {
			Log.d(TAG, file.getName() + " exist");
		} else {
			try {
				Log.d(TAG, "Copy: " + file.getName());
				InputStream in = getAssets().open(file.getName());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[2048];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				ret = false;
			}
		}
		return ret;
	}

	// 先解压到Files目录下在安装
	private String copyApk() {
		// The APK is placed in this app's private files directory under mApkName, and that path is
		// returned to the installer, or null when the copy fails.
		String path = getApplicationContext().getFilesDir().getAbsolutePath()
				+ File.separator + mApkName;
		File file = new File(path);
		if (!copyAsset(file)) {
			return null;
		}
		return path;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which leads to the
	 * install path. If the package is present but has no launch intent, the
	 * ActivityNotFoundException thrown below is only printed.
	 */
	private void startTvGame() {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo("com.xu.xutvgame",
					PackageManager.GET_ACTIVITIES);

			Intent in = pm.getLaunchIntentForPackage("com.xu.xutvgame");
			if (in == null) {
				// This exception is caught and logged below.
				throw new ActivityNotFoundException();
			} else {
				// NEW_TASK starts the game in its own task; RESET_TASK_IF_NEEDED lets the system
				// reset that task if it is brought forward from the background.
				in.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			// not install and install it
			String apk = copyApk();
			Log.d(TAG, "apk: " + apk);
			if (apk == null) {
				return;
			}

			try {
				Runtime.getRuntime().exec("chmod 644 " + apk);
				Intent intent = new Intent();
				// ACTION_VIEW with the package-archive MIME type hands the file to the system
				// installer.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apk),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
