/*
 * Activity base that ties a gamepad monitor to the lifecycle, remaps key events, turns two analog
 * axes into key presses, and opens a menu on the menu key. Injected keys carry scan code -100 and
 * are sent on one background thread, and getKeyEvent lets them through unchanged so they are not
 * remapped again.
 */
package com.gallero;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallero.gamepad.XuGamePadsMonitor;
import com.gallero.gamepad.XuPlayerKeyEvent;
import com.gallero.gamepad.XuPlayerMotionEvent;
import com.gallero.menu.XuMenu;
import com.gallero.util.XuUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XuBaseOriginalActivity extends Activity {
	
	private final String TAG = "XuBaseOriginalActivity";

	private XuGamePadsMonitor mGamePadsMonitor;
	private ExecutorService mExecutorService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The monitor is resumed after the superclass onResume and paused before the superclass
		// onPause.
		mGamePadsMonitor.onResume();
		XuUtil.showVirtualMenu(this);
	}
	
	@Override
	protected void onPause() {
		mGamePadsMonitor.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void init(){
		mGamePadsMonitor = new XuGamePadsMonitor(this, null);
		mExecutorService = Executors.newSingleThreadExecutor();
	}
	
	public KeyEvent getKeyEvent(KeyEvent event){
		XuPlayerKeyEvent pEvent = new XuPlayerKeyEvent(event);
		// Keys without the -100 marker are copied with the mapped key code only when the monitor
		// reports a mapping, and every other field is kept.
		if (event.getScanCode() != -100 && mGamePadsMonitor.getPlayerKeyEvent(pEvent)) {
			return new KeyEvent(event.getDownTime(),
					event.getEventTime(), event.getAction(),
					pEvent.pKeyCode, event.getRepeatCount(), event.getMetaState(),
					event.getDeviceId(), event.getScanCode(), event.getFlags());
		}else{
			return event;
		}
	}

	public boolean XuDispatchKeyEvent(KeyEvent event){
		return false;
	}
	
	
	private boolean isGasDown = false;
	private boolean isBreakDown = false;
	private Boolean mMotionSync = new Boolean(true);
	
	/**
	 * Sends a down key only when an axis reaches exactly 1.0 while released, and an up key only
	 * when it returns to exactly 0.0 while pressed. On axis 22 the values 0.5, 1.0, 1.0, 0.3, 0.0
	 * give one down at the first 1.0 and one up at the final 0.0.
	 */
	public void motion2Key(MotionEvent ev){
		synchronized (mMotionSync) {
		float value = ev.getAxisValue(22);
		if (value == 1.0f && !isGasDown) {
			XuPlayerMotionEvent pEvent = new XuPlayerMotionEvent(ev, 22);
			if (mGamePadsMonitor.getPlayerMotionEvent(pEvent)) {
				sendKeyCode(pEvent.pKeyCode, ev, 0);
			}
			// The pressed flag changes even when the monitor maps nothing, which keeps it in step
			// with the axis.
			isGasDown = true;
		}else if (value == 0.0f && isGasDown) {
			XuPlayerMotionEvent pEvent = new XuPlayerMotionEvent(ev, 22);
			if (mGamePadsMonitor.getPlayerMotionEvent(pEvent)) {
				sendKeyCode(pEvent.pKeyCode, ev, KeyEvent.ACTION_UP);
			}
			isGasDown = false;
		}
		
		value = ev.getAxisValue(23);
		if (value == 1.0f && !isBreakDown) {
			XuPlayerMotionEvent pEvent = new XuPlayerMotionEvent(ev, 23);
			if (mGamePadsMonitor.getPlayerMotionEvent(pEvent)) {
				sendKeyCode(pEvent.pKeyCode, ev, 0);
			}
			isBreakDown = true;
		} else if (value == 0.0f && isBreakDown) {
			XuPlayerMotionEvent pEvent = new XuPlayerMotionEvent(ev, 23);
			if (mGamePadsMonitor.getPlayerMotionEvent(pEvent)) {
				sendKeyCode(pEvent.pKeyCode, ev, KeyEvent.ACTION_UP);
			}
			isBreakDown = false;
		}
		}
	}
	
	/*
	 * 模拟按键
	 */
	private void sendKeyCode(int pKeyCode, MotionEvent ev, int action) {

		// The repeat count is 0 and the scan code is -100, the marker that getKeyEvent checks for.
		KeyEvent keyevent = new KeyEvent(ev.getDownTime(),
				ev.getEventTime(), action,
				pKeyCode, 0, ev.getMetaState(),
				ev.getDeviceId(), -100, ev.getFlags());
		sendKeyCode(keyevent);
	}

	private void sendKeyCode(final KeyEvent event) {
		// The single-thread executor sends keys in the order they were submitted and off the
		// caller's thread. An exception from sendKeySync is logged and that key is dropped.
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
	
	private void startFaq(){
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕分辨率（单位px）
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scaleWidth = dm.widthPixels / 1920.0f;
		float scaleHeight = dm.heightPixels / 1080.0f;
		// Uses the smaller of the two ratios so the menu fits both dimensions. A 2560x1080 screen
		// gives 1.333 and 1.0, so the scale is 1.0.
		float scaleXY = scaleWidth > scaleHeight ? scaleHeight : scaleWidth; 
		
		new XuMenu(XuBaseOriginalActivity.this, mGamePadsMonitor, scaleXY) {
			@Override
			public void quitGame() {
				XuBaseOriginalActivity.this.finish();
			}
		}.show();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the menu key opens the menu, and the event is still passed on to the
		// superclass.
		if (event.getAction() == KeyEvent.ACTION_UP && 
				event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			startFaq();
		}
		
         return super.dispatchKeyEvent(event);
     }
	
}
