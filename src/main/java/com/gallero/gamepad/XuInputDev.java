package com.gallero.gamepad;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.InputDevice;

import java.util.Vector;

/**
 * One physical pad: the InputDevice interfaces it registers. pIndex numbers identical pads (0, 1,
 * ...); isSet marks it numbered.
 */
public class XuInputDev {
	public Vector<InputDevice> pVector;
	public int pIndex = 0;
	public boolean isSet = false;

	public XuInputDev(Vector<InputDevice> devs) {
		pVector = devs;
	}

	/**
	 * Same model: as many interfaces, each matched by one of the other's with the same name,
	 * sources and vendor and product id (API 19+). The descriptor is left out, as it tells
	 * physical pads apart.
	 */
	public boolean isEqule(XuInputDev dev) {
		if (pVector.size() != dev.pVector.size())
			return false;
		for (InputDevice d : pVector) {
			boolean same = false;
			for (InputDevice o : dev.pVector) {
				if (isSameModel(d, o)) {
					same = true;
					break;
				}
			}
			if (!same)
				return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	private boolean isSameModel(InputDevice d1, InputDevice d2) {
		if (!d1.getName().equals(d2.getName()) || d1.getSources() != d2.getSources())
			return false;
		return Build.VERSION.SDK_INT < 19
				|| (d1.getVendorId() == d2.getVendorId() && d1.getProductId() == d2.getProductId());
	}
}
