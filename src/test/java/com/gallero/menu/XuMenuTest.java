package com.gallero.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallero.gamepad.XuGamePadsMonitor;
import com.gallero.main.XuMainEntryActivity;
import com.gallero.util.XuResUtil;
import com.gallero.view.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XuMenuTest {

	@Test
	public void guideOpensEntryScreenInMenuMode() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new XuMenu(game, new XuGamePadsMonitor(game, null), 0.5f) {
			@Override
			public void quitGame() {
			}
		}.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup items = dialog.findViewById(XuResUtil.getID(game, "XuMenuMain"));
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals("Guide"))
				v.performClick();
		}
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(XuMainEntryActivity.class.getName(), started.getComponent().getClassName());

		// In menu mode the legend shows at once, without the logo and without Start/Settings/More.
		XuMainEntryActivity guide = Robolectric.buildActivity(XuMainEntryActivity.class, started).setup().get();
		ViewGroup main = guide.findViewById(XuResUtil.getID(guide, "XuScriptMain"));
		assertEquals(View.VISIBLE, main.getVisibility());
		for (int i = 0; i < main.getChildCount(); i++)
			assertTrue(!(main.getChildAt(i) instanceof RoundImageView));
	}
}
