/*
 * Mutable public record of a rectangle's position and size, a center flag, and an idle flag that
 * starts true.
 */
package com.gallero;

public class XuAxis {

	public int mX;
	public int mY;
	public int mW;
	public int mH;
	public boolean mHasCenter = false;
	public boolean isIdle = true;
	
	public XuAxis(int mX, int mY, int mW, int mH, boolean hasCenter) {
		super();
		this.mX = mX;
		this.mY = mY;
		this.mW = mW;
		this.mH = mH;
		this.mHasCenter = hasCenter;
	}
	
	
}
