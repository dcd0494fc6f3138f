package com.gallero.gamepad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallero.util.XuResUtil;

import java.util.ArrayList;

/**
 * The gamepad list that answers gallero.action.origin.gamepad.LIST: one entry per connected pad,
 * rebuilt when pads come or go. Choosing one opens XuPairActivity for it.
 */
public class XuGamePadListActivity extends Activity implements XuGamePadsListener {
	private LinearLayout mList;
	private XuGamePadsMonitor mGamePadsMonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new LinearLayout(this);
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setGravity(Gravity.CENTER);
		mList.setBackgroundColor(Color.DKGRAY);
		setContentView(mList);
		mGamePadsMonitor = new XuGamePadsMonitor(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGamePadsMonitor.onResume();
	}

	@Override
	protected void onPause() {
		mGamePadsMonitor.onPause();
		super.onPause();
	}

	@Override
	public void onGamePadsChange(ArrayList<XuGamepad> gamePads) {
		mList.removeAllViews();
		mList.addView(newText(getString(XuResUtil.getStringID(this, "xu_menu_pair"))));
		if (gamePads.isEmpty())
			mList.addView(newText(getString(XuResUtil.getStringID(this, "xu_pair_no_gamepad"))));
		for (int i = 0; i < gamePads.size(); i++) {
			final XuGamepad pad = gamePads.get(i);
			// Identical pads are told apart by their order, as XuGamePadsMonitor numbers them.
			int serial = 0;
			for (int j = 0; j < i; j++) {
				if (pad.equals(gamePads.get(j)))
					serial++;
			}
			final int padSerial = serial;
			TextView item = newText((i + 1) + ". " + pad.getName());
			item.setFocusable(true);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPair(pad, padSerial);
				}
			});
			mList.addView(item);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// As on the entry screen, gamepad A picks the focused pad and B goes back.
		XuPlayerKeyEvent e = new XuPlayerKeyEvent(event);
		mGamePadsMonitor.getPlayerKeyEvent(e);
		int code = e.pKeyCode == KeyEvent.KEYCODE_BUTTON_A ? KeyEvent.KEYCODE_DPAD_CENTER
				: e.pKeyCode == KeyEvent.KEYCODE_BUTTON_B ? KeyEvent.KEYCODE_BACK : event.getKeyCode();
		if (code == event.getKeyCode())
			return super.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), code,
				event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags()));
	}

	private void startPair(XuGamepad pad, int serial) {
		Intent in = new Intent(this, XuPairActivity.class);
		in.putIntegerArrayListExtra("ids", new ArrayList<Integer>(pad.getIDs()));
		in.putExtra("name", pad.getName());
		in.putExtra("serial", serial);
		startActivity(in);
	}

	private TextView newText(String text) {
		TextView txv = new TextView(this);
		txv.setTextColor(Color.WHITE);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(XuResUtil.getDimID(this, "xu_menu_dialog_text_size")));
		txv.setTypeface(Typeface.SERIF);
		txv.setPadding(20, 10, 20, 10);
		txv.setText(text);
		return txv;
	}
}
