/*
 * Holds one gamepad's identity (name, device IDs, sources, product IDs, descriptor), the axes it
 * reports, and the saved bindings that translate its inputs to twelve standard gamepad buttons. A
 * pad built from a device group records IDs and axes. Built from a saved pad plus devices, it also
 * copies the saved bindings and pairing flag. equalsV decides whether a saved pad fits a live
 * device group, and getTranslateKeyCode and getTranslateMotion translate single events only when
 * the pad is paired. The used flag lets the monitor hand each saved pad to at most one live pad
 * per scan.
 */
package com.gallero.gamepad;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallero.util.XuDebug;

import java.util.Vector;

public class XuGamepad {
	/**
	 * Filled on first use with the twelve target codes; slot i receives whatever pXuKeyMap[i] or
	 * pXuM2KMap[i] binds.
	 */
	private int[] mKeyCode;
	/**
	 * One entry per target slot holding the bound raw key code, with -1 for unbound; a negated
	 * motion value marks an axis binding.
	 */
	public int[] pXuKeyMap = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * One entry per target slot holding the motion value bound to it, paired with a negated entry
	 * in pXuKeyMap.
	 */
	public int[] pXuM2KMap = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private Vector<Integer> mIDs;
	/**
	 * One entry per axis: 1 if any device in the group reports it, otherwise -1.
	 */
	public int[] pXuMotionMap = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private final String TAG = "XuGamePad";
	private String mName;
	private int mSerial = 0;
	private boolean isPair = false;
	private Vector<Integer> mSources;
	private Vector<Integer> mProductIDs;
	private String mDescriptor = null;
	private Boolean isUsed = false;

	public XuGamepad() {
	}

	/**
	 * Copies only the pairing flag, key map and motion-to-key map from the saved pad; the motion map and device info
	 * come from devs.
	 */
	public XuGamepad(XuGamepad pg,Vector<InputDevice> devs) {
		// Every device ID is kept so that events from any node of the group resolve to this pad;
		// the name comes from the first device.
		mIDs=new Vector<Integer>();
		mName=devs.get(0).getName();
		for (InputDevice dev:devs){
			mIDs.add(dev.getId());
			setMotion(dev);
		}
		setMoreInfo(devs);
		isPair=pg.isPaired();
		for(int i=0;i<pg.pXuKeyMap.length;i++)
			pXuKeyMap[i] = pg.pXuKeyMap[i];
		for(int i=0;i<pg.pXuM2KMap.length;i++)
			pXuM2KMap[i] = pg.pXuM2KMap[i];
	}

	public XuGamepad(String name) {
		mName = name;
	}

	/**
	 * A fresh pad has no bindings and isPair is false, so both translate methods pass input
	 * through unchanged.
	 */
	public XuGamepad(Vector<InputDevice> devs) {
		mIDs=new Vector<Integer>();
		mName=devs.get(0).getName();
		for (InputDevice dev:devs){
			mIDs.add(dev.getId());
			setMotion(dev);
		}
		setMoreInfo(devs);
	}

	public XuGamepad(boolean isPair) {
		this.isPair = isPair;
	}

	/**
	 * Product IDs are read only above SDK 18 and the descriptor only above SDK 15, matching when
	 * InputDevice gained those getters. The repeated setMotion call only sets flags to 1 again.
	 */
	@SuppressLint("NewApi")
	private void setMoreInfo(Vector<InputDevice> devs) {
		mProductIDs = new Vector<Integer>();
		mSources = new Vector<Integer>();
		for (InputDevice dev:devs){
			mSources.add(dev.getSources());
			setMotion(dev);
			if (Build.VERSION.SDK_INT > 18) {
				mProductIDs.add(dev.getProductId());
			}
		}
		if (Build.VERSION.SDK_INT > 15) {
			mDescriptor = devs.get(0).getDescriptor();
		}
	}

	/**
	 * False for pads built without devices, where mIDs is null.
	 */
	public boolean hasDevID(int id) {
		if (mIDs == null || mIDs.size()==0)
			return false;
		for (Integer i:mIDs){
			if(i==id)
				return true;
		}
		return false;
	}

	public void setUsed(boolean bool) {
		synchronized (isUsed) {
			isUsed = bool;
		}
	}

	public boolean isUsed() {
		synchronized (isUsed) {
			return isUsed;
		}
	}

	/**
	 * Each axis number is the MotionEvent constant checked for the same slot in hasAllMotion.
	 * Flags are only ever raised, so calling this per device ORs their axes together.
	 */
	public void setMotion(InputDevice dev) {
		if (dev.getMotionRange(23) != null)
			pXuMotionMap[XuMotionType.AXIS_BRAKE.ordinal()] = 1;
		if (dev.getMotionRange(22) != null)
			pXuMotionMap[XuMotionType.AXIS_GAS.ordinal()] = 1;
		if (dev.getMotionRange(0) != null)
			pXuMotionMap[XuMotionType.AXIS_X.ordinal()] = 1;
		if (dev.getMotionRange(1) != null)
			pXuMotionMap[XuMotionType.AXIS_Y.ordinal()] = 1;
		if (dev.getMotionRange(11) != null)
			pXuMotionMap[XuMotionType.AXIS_Z.ordinal()] = 1;
		if (dev.getMotionRange(14) != null)
			pXuMotionMap[XuMotionType.AXIS_RZ.ordinal()] = 1;
		if (dev.getMotionRange(15) != null)
			pXuMotionMap[XuMotionType.AXIS_HAT_X.ordinal()] = 1;
		if (dev.getMotionRange(16) != null)
			pXuMotionMap[XuMotionType.AXIS_HAT_Y.ordinal()] = 1;
		if (dev.getMotionRange(24) != null)
			pXuMotionMap[XuMotionType.AXIS_DISTANCE.ordinal()] = 1;
		if (dev.getMotionRange(32) != null)
			pXuMotionMap[XuMotionType.AXIS_GENERIC_1.ordinal()] = 1;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setSerial(int serial) {
		mSerial = serial;
	}

	public String getName() {
		return mName;
	}

	public int getSerial() {
		return mSerial;
	}

	public Vector<Integer> getIDs() {
		return mIDs;
	}

	public String getDescriptor() {
		return mDescriptor;
	}

	public void setDescriptor(String des) {
		mDescriptor = des;
	}

	public Vector<Integer> getSources() {
		return mSources;
	}

	public void setSource(Vector<Integer> sources) {
		mSources = sources;
	}
 
	public Vector<Integer> getProductIDs() {
		return mProductIDs;
	}

	public void setProductID(Vector<Integer> pIDs) {
		mProductIDs = pIDs;
	}

	public boolean isPaired() {
		return isPair;
	}

	/**
	 * Name, then descriptor above SDK 15, then product IDs above SDK 18, then sources, then the
	 * axis map. Lists are compared by equal size plus containment, so their order does not matter.
	 * Each list check is skipped when either side is null.
	 */
	public boolean equals(XuGamepad pg) {
		if (!mName.equals(pg.getName()))
			return false; 
		if (Build.VERSION.SDK_INT > 15) {
			if (!mDescriptor.equals(pg.getDescriptor()))
				return false;
		}
		boolean samle=false;
		if (Build.VERSION.SDK_INT > 18) {
			if(mProductIDs!=null&&pg.getProductIDs()!=null){
				if (mProductIDs.size() != pg.getProductIDs().size())
					return false; 
				for(Integer i:mProductIDs){
					samle=false;
					for(Integer j:pg.getProductIDs()){
						if(i.intValue()==j.intValue())
							samle=true;
					}
					if(!samle)
						return false;
				}
			} 
		}
		if(mSources!=null&&pg.getSources()!=null){
			if (mSources.size() != pg.getSources().size())
				return false;
			for(Integer i:mSources){
				samle=false;
				for(Integer j:pg.getSources()){
					if(i.intValue()==j.intValue())
						samle=true;
				}
				if(!samle)
					return false;
			} 
		}  
		for (int i = 0; i < pXuMotionMap.length; i += 1) {
			if (pXuMotionMap[i] != pg.pXuMotionMap[i])
				return false;
		}
		return true;
	}

	/**
	 * Runs the same checks as equals in a different order, and its inner loops stop at the first
	 * hit.
	 */
	public boolean equalsM(XuGamepad pg) {
		if (!mName.equals(pg.getName()))
			return false;
		XuDebug.debug(TAG, "1");
		for (int i = 0; i < pXuMotionMap.length; i += 1) {
			if (pXuMotionMap[i] != pg.pXuMotionMap[i])
				return false;
		}
		XuDebug.debug(TAG, "2");
		boolean samle=false; 
		if(mSources!=null&&pg.getSources()!=null){
			if (mSources.size() != pg.getSources().size())
				return false;
			XuDebug.debug(TAG, "3..");
			for(Integer i:mSources){
				samle=false;
				for(Integer j:pg.getSources()){
					XuDebug.debug(TAG, "1: "+j+" 2: "+i);
					if(i.intValue()==j.intValue()){
						samle=true;
						XuDebug.debug(TAG, "3.5");
						break;
					}
				}
				if(!samle)
					return false;
			} 
		}
		XuDebug.debug(TAG, "4");
		if (Build.VERSION.SDK_INT > 15) {
			if (!mDescriptor.equals(pg.getDescriptor()))
				return false;
		}
		XuDebug.debug(TAG, "5");
		if (Build.VERSION.SDK_INT > 18) {
			if(mProductIDs!=null&&pg.getProductIDs()!=null){
				if (mProductIDs.size() != pg.getProductIDs().size())
					return false; 
				XuDebug.debug(TAG, "6");
				for(Integer i:mProductIDs){
					samle=false;
					for(Integer j:pg.getProductIDs()){
						if(i.intValue()==j.intValue()){
							samle=true;
							break;
						}
					}
					if(!samle)
						return false;
				}
			} 
		} 
		XuDebug.debug(TAG, "7");
		return true;
	}

	/**
	 * Only positive key bindings are checked, so axis bindings (stored negated) and -1 slots are
	 * left out. For example, {96, -1, -22} yields code = {96}.
	 */
	public boolean equalsV(Vector<InputDevice> devs) {
		if (!mName.equals(devs.get(0).getName())) {
			return false;
		}

		int size = 0; 
		for(int i=0;i<pXuKeyMap.length;i++){
			if(pXuKeyMap[i]>0)
				size++;
		}
		int[] code = new int[size];
		boolean[] dRet;
		int index=0;
		for(int i=0;i<pXuKeyMap.length;i++){
			if(pXuKeyMap[i]>0){
				code[index]=pXuKeyMap[i];
				index++;
			}
		}
		
		
		// A saved pad with no button bindings never matches a live group.
		if (index == 0) {
			XuDebug.debug(TAG, "2");
			return false;
		}
		boolean samle=false;
		// Each saved source must equal some device's sources and the counts must agree; this is
		// skipped when mSources is null.
		if(mSources!=null){
			if (mSources.size() != devs.size())
				return false;
			for(Integer i:mSources){
				samle=false;
				for(InputDevice d:devs){
					if(i==d.getSources()){
						samle=true;
						break;
					}
				}
				if(!samle)
					return false;
			} 
		} 

		if (!hasAllMotion(devs)) {
			XuDebug.debug(TAG, "motion diferent");
			return false;
		}
		if (Build.VERSION.SDK_INT > 15) {
			if (!devs.get(0).getDescriptor().equals(mDescriptor)) {
				XuDebug.debug(TAG, "descriptor diferent");
				return false;
			}
		}
		if (Build.VERSION.SDK_INT > 18) {
			if(mProductIDs!=null){
				if (mProductIDs.size() != devs.size())
					return false;
				for(Integer i:mProductIDs){
					samle=false;
					for(InputDevice d:devs){
						if(i==d.getProductId()){
							samle=true;
						}
					}
					if(!samle)
						return false;
				} 
			}
			// Each bound key must be reported by at least one device in the group, so the hasKeys
			// results are ORed across devices.
			boolean[] bool=new boolean[size];
			for(int i=0;i<bool.length;i++){
				bool[i]=false;
			}
			for (InputDevice dev : devs) {
				dRet = dev.hasKeys(code); 
				for(int i=0;i<bool.length;i++){
					bool[i]=bool[i]||dRet[i];
				} 
			}
			for(int i=0;i<bool.length;i++){
				if(!bool[i]){
					XuDebug.debug(TAG, "Key map diferent");
					return false;
				} 
			}
			return true;
		} else {
			// Below SDK 19, KeyCharacterMap.deviceHasKeys asks whether any attached keyboard has
			// each key, not just this group.
			dRet = KeyCharacterMap.deviceHasKeys(code);
			for (int i = 0; i < dRet.length; i++) {
				if (dRet[i] == false) {
					XuDebug.debug(TAG, "Total Key map diferent ");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every axis flagged in pXuMotionMap must be reported by at least one device. motions[i] is
	 * checked for slot i, so the two orders must agree.
	 */
	private boolean hasAllMotion(Vector<InputDevice> devs) {
		int[] motions={
				MotionEvent.AXIS_BRAKE,
				MotionEvent.AXIS_GAS,
				MotionEvent.AXIS_X,
				MotionEvent.AXIS_Y,
				MotionEvent.AXIS_Z,
				MotionEvent.AXIS_RZ,
				MotionEvent.AXIS_HAT_X,
				MotionEvent.AXIS_HAT_Y,
				MotionEvent.AXIS_DISTANCE,
				MotionEvent.AXIS_GENERIC_1};
		boolean find=false;
		MotionRange r;
		for(int i=0;i<pXuMotionMap.length;i++){
			if(pXuMotionMap[i]!=-1){
				find=false;
				for(InputDevice dev:devs){
					r=dev.getMotionRange(motions[i]); 
					if(r!=null){
						find=true;
						break;
					}
				}
				if(!find){
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * The order here fixes what each binding slot means; slot 2, for instance, becomes
	 * KEYCODE_BUTTON_X.
	 */
	private void initKeycode() {
		if (mKeyCode == null) {
			mKeyCode = new int[12];
			mKeyCode[0] = KeyEvent.KEYCODE_BUTTON_A;
			mKeyCode[1] = KeyEvent.KEYCODE_BUTTON_B;
			mKeyCode[2] = KeyEvent.KEYCODE_BUTTON_X;
			mKeyCode[3] = KeyEvent.KEYCODE_BUTTON_Y;
			mKeyCode[4] = KeyEvent.KEYCODE_BUTTON_SELECT;
			mKeyCode[5] = KeyEvent.KEYCODE_BUTTON_START;
			mKeyCode[6] = KeyEvent.KEYCODE_BUTTON_L1;
			mKeyCode[7] = KeyEvent.KEYCODE_BUTTON_L2;
			mKeyCode[8] = KeyEvent.KEYCODE_BUTTON_R1;
			mKeyCode[9] = KeyEvent.KEYCODE_BUTTON_R2;
			mKeyCode[10] = KeyEvent.KEYCODE_BUTTON_THUMBL;
			mKeyCode[11] = KeyEvent.KEYCODE_BUTTON_THUMBR;
		}
	}

	/**
	 * The first slot whose binding equals code gives the target. For example, pXuKeyMap[2] == code
	 * returns KEYCODE_BUTTON_X. An unpaired or unmatched code comes back unchanged, which the
	 * monitor reads as not translated.
	 */
	public int getTranslateKeyCode(int code) {
		if (isPair) {
			if (mKeyCode == null)
				initKeycode();
			for (int i = 0; i < pXuKeyMap.length; i++) {
				if (pXuKeyMap[i] == code)
					return mKeyCode[i];
			}
			return code;
		}
		return code;
	}

	/**
	 * A slot matches only if pXuM2KMap[i] == motion and pXuKeyMap[i] == -motion. For example,
	 * motion 5 with pXuM2KMap[6] = 5 and pXuKeyMap[6] = -5 returns KEYCODE_BUTTON_L1. Otherwise
	 * the result is -1.
	 */
	public int getTranslateMotion(int motion) {
		int ret = -1; 
		if (isPair) {
			if (mKeyCode == null)
				initKeycode();
			for (int i = 0; i < pXuM2KMap.length; i++) {
				if (pXuM2KMap[i] == motion) {
					// key map stores motion bindings as negated values
					if (pXuKeyMap[i] == 0 - motion) {
						ret = mKeyCode[i];
						return ret;
					} 
				} 
			} 
			return ret;
		}
		return ret;
	}

	/**
	 * XuKeyType.values() and XuM2KeyType.values() are indexed by slot, so each needs at least as
	 * many constants as the maps have entries. An empty or null source or product list prints as
	 * -1.
	 */
	@Override
	public String toString() {
		String source = "";
		if (mSources != null && mSources.size()!=0) {
			for (Integer sou : mSources) {
				source += " " + sou;
			}
		} else
			source = "-1";
		String pID = "";
		if (mProductIDs != null&&mProductIDs.size()!=0) {
			for (Integer id : mProductIDs) {
				pID += " " + id;
			}
		} else
			pID = "-1";
		String kString = "Name: " + mName + " Serial: " + mSerial + "\n Source: " + source + " Product id: " + pID
				+ " Descriptor: " + mDescriptor + "\n";
		kString += "Keymap:" + "\n";
		for (int i = 0; i < pXuKeyMap.length; i++) {
			kString += XuKeyType.values()[i].toString() + ":" + pXuKeyMap[i] + "\n";
		}
		String m2kString = "";
		for (int i = 0; i < pXuM2KMap.length; i++) {
			m2kString += XuM2KeyType.values()[i].toString() + ":" + pXuM2KMap[i] + "\n";
		}
		kString += "\n" + "M2Key:" + "\n" + m2kString;
		return kString;
	}
}
