/*
 * Detects gamepad attach and detach by polling instead of listener callbacks. While resumed, a
 * CountDownTimer runs scan every two seconds and restarts itself from onFinish until onPause
 * cancels it. scan rebuilds the list of accepted device ids from InputDevice's static lookups and
 * compares it with the stored list. It calls onInputDevChanged only when the lists differ and the
 * caller asked for notification. The constructor and onResume scan silently, so the stored list
 * becomes the baseline. Device objects are not kept: getInputDevices and isDevExist look them up
 * from the ids or the system on each call.
 */
package com.gallero.gamepad;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Vector;

public abstract class XuInputManagerListernerv9 extends XuBaseInputManagerListner {

    private final String TAG = "XuInputManagerListernerv9";
    private Vector<Integer> mDevIDs;

    private CountDownTimer mDownTimer;

    public XuInputManagerListernerv9(Context context) {
        mDevIDs = new Vector<Integer>();
        scan(false);
        // Polls for device changes, restarting itself after each run
        mDownTimer = new CountDownTimer(2000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                scan(true);
                // Restarting here is what makes the timer repeat; without it only one poll would
                // run after onResume.
                mDownTimer.start();
            }
        };

    }

    public void onResume() {
        // A silent scan comes first, so changes made while paused become the new baseline without
        // a notification.
        scan(false);
        mDownTimer.start();
    }

    public void onPause() {
        mDownTimer.cancel();
    }

    public Vector<InputDevice> getInputDevices() {
        synchronized (mDevIDs) {
            // Builds a new vector on each call and rechecks every stored id, so a device that has
            // vanished since the last scan (its lookup returns null) is left out.
            Vector<InputDevice> devs = new Vector<InputDevice>();
            for (int i = 0; i < mDevIDs.size(); i++) {
                InputDevice dev = InputDevice.getDevice(mDevIDs.get(i));
                if (dev != null && isGamePad(dev)) {
                    devs.add(dev);
                }
            }
            return devs;
        }
    }

    public boolean isDevExist(int devID, String name) {
        synchronized (mDevIDs) {
            // Asks the system for the device directly instead of consulting the stored id list, so
            // it can be true for a gamepad attached since the last scan.
            InputDevice devTemp = InputDevice.getDevice(devID);
            if (devTemp != null) {
                if (isGamePad(devTemp) && devTemp.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isGamePad(InputDevice dev) {
        // A gamepad must report keyboard, gamepad and joystick sources plus a hat (d-pad) on both axes
        int mask = InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
        if (mask == (dev.getSources() & mask)) {
            InputDevice.MotionRange xMotionRange = dev.getMotionRange(MotionEvent.AXIS_HAT_X);
            InputDevice.MotionRange yMotionRange = dev.getMotionRange(MotionEvent.AXIS_HAT_Y);
            if (xMotionRange != null && yMotionRange != null) {
                return true;
            }
        }
        return false;
    }

    private void scan(boolean bSend) {
        boolean bChange = false;
        synchronized (mDevIDs) {
            Vector<Integer> devIDsTemp = new Vector<Integer>();
            int[] ids = InputDevice.getDeviceIds();
            for (int i = 0; i < ids.length; i++) {
                InputDevice devTemp = InputDevice.getDevice(ids[i]);
                if (devTemp != null) {
                    if (isGamePad(devTemp)) {
                        devIDsTemp.add(ids[i]);
                    }
                }
            }
            // Different counts are a change right away. With equal counts, each new id must be
            // matched in the old list; for example, old [3, 5] and new [3, 7] have the same size,
            // but 7 is not found, so bChange becomes true.
            if (mDevIDs.size() != devIDsTemp.size()) {
                bChange = true;
            } else {
                for (int i = 0; i < devIDsTemp.size(); i++) {
                    boolean find = false;
                    int id1 = devIDsTemp.get(i);
                    for (int j = 0; j < mDevIDs.size(); j++) {
                        int id2 = mDevIDs.get(j);
                        if (id2 == id1) {
                            if (InputDevice.getDevice(id2) != null) {
                                if (InputDevice.getDevice(id1).getName()
                                        .equals(InputDevice.getDevice(id2).getName())) {
                                    find = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (find == false) {
                        bChange = true;
                        break;
                    }
                }
            }
            // The fresh list replaces the old one whether or not a change was found, so the next
            // poll compares against it.
            mDevIDs = devIDsTemp;
        }
        // The constructor and onResume pass false, so only the timer's scan(true) can notify.
        if (bChange && bSend) {
            onInputDevChanged();
        }
    }

}
