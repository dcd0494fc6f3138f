/*
 * Tracks attached gamepads through the platform InputManager and its device-listener callbacks,
 * keeping a filtered list and telling subclasses about changes through onInputDevChanged. A device
 * counts only when isGamePad accepts it. getInputDevs rebuilds the whole list from the manager's
 * current ids, and both the constructor and onResume call it. Between onResume and onPause the
 * class is registered as listener, so add and remove events rebuild the list and notify. The list
 * vector is shared with callers of getInputDevices, and the add, remove and lookup paths hold its
 * lock while touching it.
 */
package com.gallero.gamepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.gallero.util.XuDebug;

import java.util.Vector;

@SuppressLint("NewApi")
public abstract class XuInputManagerListenerv16 extends XuBaseInputManagerListner implements
        InputManager.InputDeviceListener {

    private final String TAG = "XuInputManagerListenerv16";
    private InputManager mInputManager;
    private Vector<InputDevice> mInputDevices;

    public XuInputManagerListenerv16(Context context) {
        mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        mInputDevices = new Vector<InputDevice>();
        getInputDevs();
    }

    public void onResume() {
        // A null handler makes the manager deliver callbacks on the calling thread's looper. The
        // rescan after it picks up devices attached while paused, since no callbacks arrived then.
        mInputManager.registerInputDeviceListener(this, null);
        getInputDevs();
    }

    public void onPause() {
        mInputManager.unregisterInputDeviceListener(this);
    }

    /**
     * Returns the live vector, not a copy, so a caller sees the clear-and-refill that each rescan
     * does on it.
     */
    public Vector<InputDevice> getInputDevices() {
        return mInputDevices;
    }

    /**
     * A match needs both the same id and the same name as a listed device; a listed id with a
     * different name gives false.
     */
    public boolean isDevExist(int devID, String name) {
        synchronized (mInputDevices) {
            for (int i = 0; i < mInputDevices.size(); i++) {
                if (mInputDevices.get(i).getId() == devID
                        && mInputDevices.get(i).getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getDevCount() {
        return mInputDevices.size();
    }

    private boolean isGamePad(InputDevice dev) {
        // A gamepad must report keyboard, gamepad and joystick sources plus a hat (d-pad) on both axes
        int mask = InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
        // All three source bits must be set. For example, a device reporting only gamepad and
        // joystick sources fails here before the hat axes are looked at.
        if (mask == (dev.getSources() & mask)) {
            InputDevice.MotionRange xMotionRange = dev.getMotionRange(MotionEvent.AXIS_HAT_X);
            InputDevice.MotionRange yMotionRange = dev.getMotionRange(MotionEvent.AXIS_HAT_Y);
            if (xMotionRange != null && yMotionRange != null) {
                return true;
            }
        }
        return false;
    }

    private void getInputDevs() {
        // Starting from empty means a device that is gone is simply not re-added.
        mInputDevices.clear();
        // Get all attach input devices
        int[] devicesID = mInputManager.getInputDeviceIds();
        // Verify is gamepad and add to array list.
        for (int i = 0; i < devicesID.length; i++) {
            InputDevice inputDevice = mInputManager.getInputDevice(devicesID[i]);
            if (inputDevice != null && isGamePad(inputDevice)) {
                mInputDevices.add(inputDevice);
                XuDebug.debug("InputManagerListener", "name: " + inputDevice.getName());
            }
        }
        XuDebug.debug("InputManagerListener", "dev count: " + mInputDevices.size());
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // send is decided inside the lock but the notification runs after the lock is released, so
        // onInputDevChanged never runs while holding the list's lock.
        boolean send = false;
        synchronized (mInputDevices) {
            InputDevice inputDevice = mInputManager.getInputDevice(deviceId);
            if (inputDevice != null) {
                if (isGamePad(inputDevice)) {
                    send = true;
                    getInputDevs();
                }
            }
        }
        if (send) {
            onInputDevChanged();
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        boolean send = false;
        synchronized (mInputDevices) {
            // Only the removal of a device already in the list triggers a rescan and a
            // notification; removals of devices that were never accepted are ignored.
            int index = -1;
            for (int i = 0; i < mInputDevices.size(); i++) {
                if (deviceId == mInputDevices.get(i).getId()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                send = true;
                getInputDevs();
                XuDebug.debug("InputManagerListener", "Count: " + mInputDevices.size());
            }
        }
        if (send) {
            onInputDevChanged();
        }
    }

}
