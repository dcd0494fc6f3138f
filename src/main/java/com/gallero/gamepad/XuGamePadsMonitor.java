/*
 * Keeps the list of connected gamepads and turns a raw key or motion event from a device ID into a
 * player slot and a remapped key code. The input-manager listener is chosen by SDK level when the
 * object is built, and it calls onDevChange whenever devices change. onResume loads the saved pad
 * configurations through the parser and then rebuilds the list. onDevChange merges input devices
 * that look like one physical pad, numbers identical pads, matches each group to a saved pad and
 * reports the result to the listener. A player's serial is simply that pad's index in mGamePads.
 */
package com.gallero.gamepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.InputDevice;

import com.gallero.util.XuDebug;

import java.util.ArrayList;
import java.util.Vector;

public class XuGamePadsMonitor extends ContextWrapper {
	private final String TAG = "XuGamePadsMonitor";
	/**
	 * mGamePads is rebuilt in place on every device change; mSavedGamePads holds parsed
	 * configurations whose used flags are reset before each rebuild.
	 */
	private ArrayList<XuGamepad> mGamePads, mSavedGamePads;
	private XuBaseInputManagerListner mListner;
	private XuGamePadsListener mGamePadsListener = null;

	public XuGamePadsMonitor(Context context, XuGamePadsListener l) {
		super(context);
		mGamePadsListener = l;
		init();
	}

	public void onPause() {
		mListner.onPause();
	}

	public void onResume() {
		// A new list replaces the old one, so callers still holding the list from an earlier
		// getCurrentGamePads call keep the stale copy.
		mGamePads = new ArrayList<XuGamepad>();
		mListner.onResume();
		// Saved pads must be loaded before onDevChange, because getGamepad matches live devices
		// against them.
		mSavedGamePads = new XuSaxGamePadParser(this).parser();
		onDevChange();
	}

	private void init() {
		initInputManager();
	}

	/**
	 * Returns the live list, which onDevChange clears and refills without replacing it.
	 */
	public ArrayList<XuGamepad> getCurrentGamePads() {
		return mGamePads;
	}

	public int getCurrentGamePadsCount() {
		return mGamePads == null ? 0 : mGamePads.size();
	}

	/**
	 * pSerial is set to the owning pad's index even when the method returns false. True means the
	 * pad changed the code; an unpaired or unbound key comes back unchanged and yields false.
	 */
	public boolean getPlayerKeyEvent(XuPlayerKeyEvent player) {
		player.pSerial = -1;
		if (mGamePads == null || mGamePads.size() == 0)
			return false;
		for (int i = 0; i < mGamePads.size(); i++) {
			if (mGamePads.get(i).hasDevID(player.pDevID)) {
				player.pSerial = i;
				int ret = mGamePads.get(i).getTranslateKeyCode(player.pKeyCode);
				if (ret == player.pKeyCode)
					return false;
				player.pKeyCode = ret;
				return true;
			}
		}
		return false;
	}

	/**
	 * getTranslateMotion returns -1 when no slot binds this motion; otherwise the target key code
	 * is written into pKeyCode.
	 */
	public boolean getPlayerMotionEvent(XuPlayerMotionEvent player) {
		player.pSerial = -1;
		if (mGamePads == null || mGamePads.size() == 0)
			return false;
		for (int i = 0; i < mGamePads.size(); i++) {
			if (mGamePads.get(i).hasDevID(player.pDevID)) {
				player.pSerial = i;
				int ret = mGamePads.get(i).getTranslateMotion(player.pMotion);
				if (ret == -1)
					return false;
				player.pKeyCode = ret;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first pad whose device IDs contain devID, or -1 when none does.
	 */
	public int getPlayerSerial(int devID) {
		int ret = -1;
		if (mGamePads == null || mGamePads.size() == 0)
			return ret;
		for (int i = 0; i < mGamePads.size(); i++) {
			if (mGamePads.get(i).hasDevID(devID)) {
				ret = i;
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Saved pads that fit the device group are collected first. The first one that is not yet
	 * claimed and whose serial equals the group's pIndex lends its bindings, and it is marked used
	 * so a second identical pad cannot claim it. If some saved pads match but none is free with
	 * that serial, the new pad gets pIndex with no bindings. With no match at all, the serial
	 * stays 0.
	 */
	private XuGamepad getGamepad(XuInputDev devs) {
		XuGamepad ret = null;
		Vector<Integer> indVector = new Vector<Integer>();
		if (mSavedGamePads != null) {
			for (int i = 0; i < mSavedGamePads.size(); i++) {
				XuGamepad g = mSavedGamePads.get(i);
				if (g.equalsV(devs.pVector))
					indVector.add(i);
			}
			if (indVector.size() > 0) {
				for (int i = 0; i < indVector.size(); i++) {
					XuGamepad p = mSavedGamePads.get(indVector.get(i));
					if (!p.isUsed() && p.getSerial() == devs.pIndex) {
						ret = new XuGamepad(p, devs.pVector);
						ret.setSerial(p.getSerial());
						p.setUsed(true);
						XuDebug.debug(TAG, "1serial: " + ret.getSerial());
						return ret;
					}
				}
				ret = new XuGamepad(devs.pVector);
				ret.setSerial(devs.pIndex);
				return ret;
			}
		}
		ret = new XuGamepad(devs.pVector);
		return ret;
	}

	private void onDevChange() {
		if (mGamePads == null)
			mGamePads = new ArrayList<XuGamepad>();
		else
			mGamePads.clear();
		// Clearing the used flags lets every saved pad be claimed again during this rebuild.
		if (mSavedGamePads != null) {
			for (XuGamepad g : mSavedGamePads)
				g.setUsed(false);
		}
		Vector<InputDevice> devs = mListner.getInputDevices(), vdev;
		Vector<XuInputDev> inputDevs = new Vector<XuInputDev>();
		Vector<Integer> usedIndex = new Vector<Integer>();
		InputDevice baseDev;
		boolean isUsed;
		// Each device not already absorbed starts a group, and later devices that isOneDev ties to
		// it join the group and go into usedIndex. For example, [pad keys, pad motion, other]
		// becomes {pad keys, pad motion}, {other} when the first two share a name and descriptor
		// but differ in sources.
		for (int i = 0; i < devs.size(); i++) {
			isUsed = false;
			for (int k = 0; k < usedIndex.size(); k++) {
				if (usedIndex.get(k) == i) {
					isUsed = true;
					break;
				}
			}
			if (!isUsed) {
				vdev = new Vector<InputDevice>();
				baseDev = devs.get(i);
				vdev.add(baseDev);
				for (int j = i + 1; j < devs.size(); j++) {
					isUsed = false;
					for (int l = 0; l < usedIndex.size(); l++) {
						if (usedIndex.get(l) == j) {
							isUsed = true;
							break;
						}
					}
					if (!isUsed) {
						if (isOneDev(baseDev, devs.get(j))) {
							usedIndex.add(j);
							vdev.add(devs.get(j));
						}
					}
				}
				inputDevs.add(new XuInputDev(vdev));
			}
		}

		// scanDevs must run before getGamepad, since getGamepad reads each group's pIndex.
		scanDevs(inputDevs);
		for (XuInputDev v : inputDevs) {
			mGamePads.add(getGamepad(v));
		}
		// The listener receives the same live list that getCurrentGamePads returns.
		if (mGamePadsListener != null) {
			mGamePadsListener.onGamePadsChange(mGamePads);
		}

	}

	/**
	 * Each group not yet numbered gets pIndex 0, and later groups that isEqule reports equal to it
	 * get 1, 2 and so on. Two identical pads therefore get 0 and 1, which lets each claim a
	 * different saved serial.
	 */
	private void scanDevs(Vector<XuInputDev> devs) {
		XuInputDev dev, dev2;
		int serial;
		for (int i = 0; i < devs.size(); i++) {
			dev = devs.get(i);
			if(dev.isSet)
				continue;
			dev.isSet = true;
			serial = 0;
			dev.pIndex = serial;
			for (int j = i + 1; j < devs.size(); j++) {
				dev2 = devs.get(j);
				if (dev.isEqule(dev2)) {
					dev2.isSet = true;
					serial += 1;
					dev2.pIndex = serial;
				}
			}
		}
	}

	/**
	 * Two nodes belong to one pad only when the name matches, the descriptor also matches above
	 * SDK 15, and the sources differ. Nodes with identical sources stay separate devices.
	 */
	@SuppressLint("NewApi")
	private boolean isOneDev(InputDevice dev1, InputDevice dev2) {
		boolean ret = false;
		if (dev1.getName().equals(dev2.getName())) {
			boolean isSame = true;
			if (Build.VERSION.SDK_INT > 15) {
				if (!dev1.getDescriptor().equals(dev2.getDescriptor()))
					isSame = false;
			}
			if (isSame) {
				if (dev1.getSources() != dev2.getSources())
					ret = true;
				else
					ret = false;
			} else
				ret = false;
		} else
			ret = false;
		return ret;
	}

	/**
	 * Both listener variants forward device changes to onDevChange; SDK 16 and above takes the
	 * first branch.
	 */
	private void initInputManager() {
		if (Build.VERSION.SDK_INT > 15) { 
			mListner = new XuInputManagerListenerv16(this) { 
				@Override
				public void onInputDevChanged() {
					XuGamePadsMonitor.this.onDevChange();
				}
			};
		} else { 
			mListner = new XuInputManagerListernerv9(this) { 
				@Override
				public void onInputDevChanged() {
					XuGamePadsMonitor.this.onDevChange();
				}
			};
		}
	}

}
