package com.gallero;

/**
 * Screen position for a key. KeySync is shared by all instances and is null until set.
 */
public class XuKey
{
	public int mXPos;
	public int mYPos;
	public static Boolean KeySync;
	public XuKey( int x, int y )
	{
		mXPos = x;
		mYPos = y;
	}
}
