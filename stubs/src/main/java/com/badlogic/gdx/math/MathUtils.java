// Stand-in for libGDX 0.9.6's MathUtils: trigonometry in radians and power-of-two helpers (exact, no lookup tables).
package com.badlogic.gdx.math;

public class MathUtils {
	public static final float degreesToRadians = (float) (Math.PI / 180);

	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static int nextPowerOfTwo(int value) {
		if (value <= 1) return 1;
		return Integer.highestOneBit(value - 1) << 1;
	}

	public static boolean isPowerOfTwo(int value) {
		return value != 0 && (value & (value - 1)) == 0;
	}
}
