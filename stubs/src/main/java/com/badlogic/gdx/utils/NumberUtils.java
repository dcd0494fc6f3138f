// Stand-in for libGDX 0.9.6's NumberUtils: packs an ABGR8888 int colour into the float SpriteBatch uses.
package com.badlogic.gdx.utils;

public class NumberUtils {
	/** The alpha's lowest bit is dropped so the float is never a NaN. */
	public static float intToFloatColor(int value) {
		return Float.intBitsToFloat(value & 0xfeffffff);
	}
}
