package com.gallero.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallero.util.XuResUtil;
import com.gallero.view.RoundImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XuMainEntryActivityTest {

	@Test
	public void showsLegendAfterLogoAndStartLaunchesGame() {
		XuMainEntryActivity activity = Robolectric.buildActivity(XuMainEntryActivity.class).setup().get();
		ViewGroup main = activity.findViewById(XuResUtil.getID(activity, "XuScriptMain"));
		assertEquals(View.INVISIBLE, main.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, main.getVisibility());

		List<String> labels = new ArrayList<String>();
		RoundImageView start = null;
		for (int i = 0; i < main.getChildCount(); i++) {
			View v = main.getChildAt(i);
			if (v instanceof TextView)
				labels.add(((TextView) v).getText().toString());
			if (v instanceof RoundImageView && shadowOf(((RoundImageView) v).getDrawable())
					.getCreatedFromResId() == XuResUtil.getDrawableID(activity, "xu_main_icon_start"))
				start = (RoundImageView) v;
		}
		assertTrue(labels.toString(), labels.contains("Fire") && labels.contains("Pause menu") && labels.contains("Mouse click"));

		start.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.cm.digger.DiggerActivity", started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
