/*
 * Abstract game-pad menu dialog. show() builds an AlertDialog, displays it, then fills its window
 * with a background, a title and a vertical column of two or three items: guide, an optional pair
 * item, and quit. Each item reports focus and click changes back to this object, which animates
 * the item and moves the shared FocusView frame over it. Key events reach parserKeyEvent through
 * the dialog's key listener. Confirm buttons act on the focused item and back buttons dismiss the
 * dialog. Subclasses supply quitGame(), which runs for the quit item.
 */
package com.gallero.menu;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallero.gamepad.XuGamePadsMonitor;
import com.gallero.gamepad.XuPlayerKeyEvent;
import com.gallero.main.XuMainEntryActivity;
import com.gallero.util.XuDebug;
import com.gallero.util.XuResUtil;
import com.gallero.util.XuUtil;
import com.gallero.view.FocusView;

import java.util.Collections;
import java.util.List;

public abstract class XuMenu implements View.OnClickListener ,View.OnFocusChangeListener {
	private final String TAG="XuMenu";
	private Context mContext;
	private XuGamePadsMonitor mGamePadsMonitor;
	/**
	 * Created anew by every show(); init and both key and click handlers rely on it being set.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Multiplier applied by getSize to every dimension resource, so the whole menu scales
	 * together.
	 */
	private float mScale;
	private FocusView mFocusView;
	private View mGuid;
	/**
	 * Stays null when XuUtil.needPair is false, which is why the key handler null-checks it.
	 */
	private View mPair;
	private View mQuit;
	public XuMenu(Context context,XuGamePadsMonitor monitor,float scale)
	{
		mContext=context;
		mGamePadsMonitor=monitor;
		mScale=scale;
	}
	private void init()
	{

		int w=getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_w"));	
		int h=getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_h"));
		Window window = mAlertDialog.getWindow();
		// Replacing the content works here because show() has already displayed the dialog;
		// AlertDialog installs its own layout on first show and would overwrite content set
		// earlier.
		window.setContentView(XuResUtil.getLayoutID(mContext,"xu_menu"));
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = w;
		p.height = h;
		window.setAttributes(p);
		mFocusView = (FocusView) window.findViewById(XuResUtil.getID(mContext, "XuMenuFocus"));
		RelativeLayout rLayout=(RelativeLayout) window.findViewById(XuResUtil.getID(mContext, "XuMenuMain"));
		// The background image covers the full scaled dialog size from the layout's top-left
		// corner.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin=0;
		lp.topMargin=0;
		ImageView imv=new ImageView(mContext);
		imv.setImageResource(XuResUtil.getDrawableID(mContext, "xu_menu_bg"));
		// Background and title refuse focus, so focus only moves among the menu items.
		imv.setFocusable(false);
		rLayout.addView(imv,lp);		
		lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin=getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_title_y"));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView txv=new TextView(mContext);
		txv.setGravity(Gravity.CENTER);
		txv.setTextColor(Color.BLACK);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_title_text_size")));
		txv.setTypeface(Typeface.SERIF);
		txv.setText(XuResUtil.getStringID(mContext, "xu_menu_title"));
		txv.setFocusable(false);
		rLayout.addView(txv,lp);	
		lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Items share one x and stack downward by the gap; with y=100 and gap=80 the guide sits at
		// 100, pair at 180 and quit at 260, or quit at 180 when there is no pair item.
		int x=getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_x"));
		int y=getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_y"));
		lp.leftMargin=x;
		lp.topMargin=y;
		mGuid=new XuMenuItem(mContext,mScale,
							XuResUtil.getStringID(mContext, "xu_menu_guid"),
							getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_w")),
							getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_h"))
							).getView();
		mGuid.setFocusable(true);
		mGuid.setFocusableInTouchMode(true);
		mGuid.setOnFocusChangeListener(this);
		mGuid.setOnClickListener(this);
		rLayout.addView(mGuid,lp);
		// The pair item is added only when the app's manifest meta-data enables pairing.
		if(XuUtil.needPair(mContext))
		{
			y+=getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_gap"));
			lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin=x;
			lp.topMargin=y;
			mPair=new XuMenuItem(mContext,mScale,
					XuResUtil.getStringID(mContext, "xu_menu_pair"),
					getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_w")),
					getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_h"))
					).getView();
			mPair.setFocusable(true);
			mPair.setFocusableInTouchMode(true);
			mPair.setOnFocusChangeListener(this);
			mPair.setOnClickListener(this);
			rLayout.addView(mPair,lp);
		}
		y+=getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_gap"));
		lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin=x;
		lp.topMargin=y;
		mQuit=new XuMenuItem(mContext,mScale,
							XuResUtil.getStringID(mContext, "xu_menu_quit"),
							getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_w")),
							getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_item_h"))
							).getView();
		mQuit.setFocusable(true);
		mQuit.setFocusableInTouchMode(true);
		mQuit.setOnFocusChangeListener(this);
		mQuit.setOnClickListener(this);
		rLayout.addView(mQuit,lp);
	}
	private int getSize(int id)
	{
		// Resource dimension in pixels times mScale, truncated toward zero; 40 px at scale 1.5
		// gives 60.
		return (int) (mScale*(mContext.getResources().getDimension(id)));
	}
	public abstract void quitGame();
	private void moveCursor(View v)
	{
		Rect rect=new Rect();
		v.getGlobalVisibleRect(rect);
		mFocusView.bringToFront();
		// Grows the item's screen rect by 5% plus 15 px on every side; a 200x50 rect at (100,40)
		// gives left 75, top 22.5, width 250, height 85.
		mFocusView.move(rect.left-rect.width()*0.05f-15, rect.top-rect.height()*0.05f-15, rect.width()*1.1f+30, rect.height()*1.1f+30);
	}
	private Animation getFocusAnimation()
	{
		return AnimationUtils.loadAnimation(mContext, XuResUtil.getAnimID(mContext, "anim_item_focus"));		
	}
	
	private Animation getUnFocusAnimation()
	{
		return AnimationUtils.loadAnimation(mContext, XuResUtil.getAnimID(mContext, "anim_item_unfocus"));		
	}
	public void show()
	{
	
		// A fresh dialog on each call, so item views and focus state are rebuilt every time.
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				return parserKeyEvent(event);
			}
		});
		mAlertDialog.show();	
		// Must follow show(); see the note on setContentView in init.
		init();
	}
	/**
	 * Returns true for every event the game-pad monitor accepts, including key-down, so those keys
	 * never reach the dialog's default handling.
	 */
	public  boolean parserKeyEvent(KeyEvent event) {
		boolean ret=true;
		XuPlayerKeyEvent player=new XuPlayerKeyEvent(event);
		if(mGamePadsMonitor.getPlayerKeyEvent(player))
		{
			// Actions fire only on release, which keeps a single press from triggering twice.
			if(event.getAction()==KeyEvent.ACTION_UP)
			{
				switch (player.pKeyCode) {			
					case KeyEvent.KEYCODE_BUTTON_A:
					case KeyEvent.KEYCODE_BUTTON_X:
					case KeyEvent.KEYCODE_BUTTON_START:
					case KeyEvent.KEYCODE_BUTTON_SELECT:
						XuDebug.debug(TAG, "call enter");
						// Checked in this order; if no item holds focus, a confirm press does
						// nothing.
						if(mGuid!= null && mGuid.hasFocus())
						{
							startFaq();
						}
						else if(mPair!= null && mPair.hasFocus())
						{
							startPair();
						}
						else if(mQuit!= null && mQuit.hasFocus())
						{
							quitGame();
						}
						break;
					case KeyEvent.KEYCODE_BUTTON_B:
					case KeyEvent.KEYCODE_BUTTON_Y:
						XuDebug.debug(TAG, "call back");
						// Back only closes the menu; quitGame is not called.
						mAlertDialog.dismiss();
						break;
					default:
						break;
				}			
			}
		}
		else 
		{
			// Keys the monitor rejects are left to the dialog's own handling, such as focus
			// movement.
			ret=false;
		}
		return ret;
	}	
	private void startFaq()
	{
		Intent in = new Intent(mContext,XuMainEntryActivity.class);
      	in.putExtra("from_menu", true);
      	mContext.startActivity(in);
	}
	private void startPair()
	{
		PackageManager pm =mContext.getPackageManager();
		// Finds activities in any package that handle this action, sorted by display label.
		Intent mainIntent = new Intent("gallero.action.origin.gamepad.LIST", null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> resolveInfos =pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(resolveInfos,new ResolveInfo.DisplayNameComparator(pm));
		for (ResolveInfo reInfo : resolveInfos) {
			// Only matches from this app's own package are launched; each one found is started.
			if(reInfo.activityInfo.packageName.equals(mContext.getPackageName()))
			{
				Intent launchIntent=new Intent();
				launchIntent.setComponent(new ComponentName(mContext.getPackageName(), reInfo.activityInfo.name));
				mContext.startActivity(launchIntent);
			}
		}
	
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus)
		{
			// Raising the view keeps its focus animation drawn above neighbouring items.
			v.bringToFront();
			v.startAnimation(getFocusAnimation());
			moveCursor(v);
		}else
		{
			v.startAnimation(getUnFocusAnimation());
		}
		
	}
	@Override
	public void onClick(View v) {
		// A click on anything other than the guide or pair item counts as quit. Unlike the key
		// path, it dismisses the dialog before calling quitGame.
		if(v==mGuid)
		{
			startFaq();
		}
		else if(v==mPair)
		{
			startPair();
		}
		else
		{
			mAlertDialog.dismiss();
			quitGame();
		}
			
	}
	
}
