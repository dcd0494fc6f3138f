/*
 * Dialog that passes each key event through a gamepad monitor, which may remap the key code. The
 * monitor is created in every constructor, resumed in show and paused in dismiss.
 */
package com.gallero;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.gallero.gamepad.XuGamePadsMonitor;
import com.gallero.gamepad.XuPlayerKeyEvent;

public class XuBaseDailog extends Dialog {
	
	private final String TAG = "XuBaseDailog";

	private XuGamePadsMonitor mGamePadsMonitor;
	
	public XuBaseDailog(Context context) {
		super(context);
		init();
	}

	public XuBaseDailog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public XuBaseDailog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	private void init(){
		mGamePadsMonitor = new XuGamePadsMonitor(getContext(), null);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		XuPlayerKeyEvent pEvent = new XuPlayerKeyEvent(event);
		// When the monitor reports a mapping, the event is rebuilt with the mapped code. Otherwise
		// the original event goes through unchanged.
		if (mGamePadsMonitor.getPlayerKeyEvent(pEvent)) {
			return super.dispatchKeyEvent(getKeyEvent(pEvent.pKeyCode, event));
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	
	private KeyEvent getKeyEvent(int keyCode, KeyEvent event){
		// Copies every field except the key code, so the timing, repeat count, meta state, device
		// and scan code all match the source event.
		KeyEvent keyevent = new KeyEvent(event.getDownTime(),
				event.getEventTime(), event.getAction(),
				keyCode, event.getRepeatCount(), event.getMetaState(),
				event.getDeviceId(), event.getScanCode(), event.getFlags());
		return keyevent;
	}
	
	@Override
	public void show() {
		mGamePadsMonitor.onResume();
		super.show();
	}
	
	@Override
	public void dismiss() {
		mGamePadsMonitor.onPause();
		super.dismiss();
	}

	@Override
	public void cancel() {
		// Android's Dialog.cancel goes on to call dismiss, so the override above still pauses the
		// monitor.
		super.cancel();
	}
	
}
