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
import java.util.Vector;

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
		InputDevice pad = connectPad(ctx, 7, "Test Pad", false);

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

	/** A pad's brake trigger paired to slot 7 (L2) gives L2 when the pad is connected again. */
	@Test
	public void pairedTriggerGivesItsKeyOnThePad() {
		Context ctx = RuntimeEnvironment.getApplication();
		InputDevice pad = connectPad(ctx, 8, "Trigger Pad", true);
		Intent in = new Intent(ctx, XuPairActivity.class).putExtra("ids", new ArrayList<>(Arrays.asList(8)))
				.putExtra("name", "Trigger Pad").putExtra("serial", 0);
		XuPairActivity activity = Robolectric.buildActivity(XuPairActivity.class, in).setup().get();
		for (int code = 188; code < 200; code++) {
			if (code == 195) {
				activity.dispatchGenericMotionEvent(brake(pad, 1));
				activity.dispatchGenericMotionEvent(brake(pad, 0));
				continue;
			}
			activity.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(key(pad, KeyEvent.ACTION_UP, code));
		}
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// connected again, the pad is built from the saved one, as XuGamePadsMonitor does
		XuGamepad connected = new XuGamepad(new XuSaxGamePadParser(ctx).parser().get(0), new Vector<>(Arrays.asList(pad)));
		assertEquals(KeyEvent.KEYCODE_BUTTON_L2, connected.getTranslateMotion(MotionEvent.AXIS_BRAKE));
	}

	/** Of two identical pads, the second keeps the buttons paired for it when both connect again. */
	@Test
	public void secondOfTwoIdenticalPadsKeepsItsPairing() {
		Context ctx = RuntimeEnvironment.getApplication();
		connectPad(ctx, 7, "Twin Pad", false);
		InputDevice second = connectPad(ctx, 9, "Twin Pad", false);
		Intent in = new Intent(ctx, XuPairActivity.class).putExtra("ids", new ArrayList<>(Arrays.asList(9)))
				.putExtra("name", "Twin Pad").putExtra("serial", 1);
		XuPairActivity activity = Robolectric.buildActivity(XuPairActivity.class, in).setup().get();
		for (int code = 199; code >= 188; code--) {
			activity.dispatchKeyEvent(key(second, KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(key(second, KeyEvent.ACTION_UP, code));
		}
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		XuGamePadsMonitor monitor = new XuGamePadsMonitor(ctx, null);
		monitor.onResume();
		XuPlayerKeyEvent e = new XuPlayerKeyEvent(key(second, KeyEvent.ACTION_DOWN, 199));
		assertTrue(monitor.getPlayerKeyEvent(e));
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, e.pKeyCode);
	}

	/** Connects a gamepad (buttons 188 to 200 and a d-pad, with a brake trigger if asked) under the given id and name. */
	private InputDevice connectPad(Context ctx, int id, String name, boolean brake) {
		InputDevice.Builder builder = new InputDevice.Builder().setId(id).setName(name).setDescriptor("pad-" + id)
				.setSources(InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
				.addMotionRange(MotionEvent.AXIS_HAT_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
		if (brake)
			builder.addMotionRange(MotionEvent.AXIS_BRAKE, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0);
		InputDevice pad = builder.build();
		ShadowInputManager inputManager = Shadow.extract(ctx.getSystemService(InputManager.class));
		inputManager.addInputDevice(pad);
		inputManager.addInputDeviceKeys(id, new int[] { 188, 189, 190, 191, 192, 193, 194, 195, 196, 197, 198, 199, 200 });
		return pad;
	}

	private MotionEvent brake(InputDevice pad, float value) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_BRAKE, value);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	private KeyEvent key(InputDevice pad, int action, int code) {
		KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, pad.getId(), 0, 0);
		shadowOf(event).setDevice(pad);
		return event;
	}
}
