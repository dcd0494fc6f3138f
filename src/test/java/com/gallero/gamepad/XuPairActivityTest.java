package com.gallero.gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class XuPairActivityTest {

	@Test
	public void listOpensWizardThatRecordsButtonsSlotBySlotAndSavesThem() {
		Context ctx = RuntimeEnvironment.getApplication();
		InputDevice pad = new InputDevice.Builder().setId(7).setName("Test Pad").setDescriptor("pad-7")
				.setSources(InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
				.addMotionRange(MotionEvent.AXIS_HAT_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
		((ShadowInputManager) Shadow.extract(ctx.getSystemService(InputManager.class))).addInputDevice(pad);

		// The gamepad list lists the pad; choosing it opens the wizard for it.
		XuGamePadListActivity list = Robolectric.buildActivity(XuGamePadListActivity.class).setup().get();
		ViewGroup items = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("1. Test Pad", ((TextView) items.getChildAt(1)).getText().toString());
		items.getChildAt(1).performClick();
		Intent in = shadowOf(list).getNextStartedActivity();
		assertEquals(XuPairActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(Arrays.asList(7), in.getIntegerArrayListExtra("ids"));
		assertEquals("Test Pad", in.getStringExtra("name"));
		assertEquals(0, in.getIntExtra("serial", -1));
		XuPairActivity activity = Robolectric.buildActivity(XuPairActivity.class, in).setup().get();

		// Slot 1 gets slot 0's button again, which clears slot 0; it is asked for again at the end.
		int[] presses = { 188, 188, 190, 191, 192, 193, 194, 195, 196, 197, 198, 199, 200 };
		for (int code : presses) {
			activity.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(key(pad, KeyEvent.ACTION_UP, code));
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		ArrayList<XuGamepad> saved = new XuSaxGamePadParser(ctx).parser();
		assertEquals(1, saved.size());
		assertEquals("Test Pad", saved.get(0).getName());
		assertArrayEquals(new int[] { 200, 188, 190, 191, 192, 193, 194, 195, 196, 197, 198, 199 },
				saved.get(0).pXuKeyMap);
	}

	private KeyEvent key(InputDevice pad, int action, int code) {
		KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, pad.getId(), 0, 0);
		shadowOf(event).setDevice(pad);
		return event;
	}
}
