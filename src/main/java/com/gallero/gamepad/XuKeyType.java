package com.gallero.gamepad;

/**
 * The 12 pairing slots in slot order (XuGamepad.pXuKeyMap index). The names are the attribute
 * names of saved pads.
 */
public enum XuKeyType {
	A, B, X, Y, SELECT, START, L1, L2, R1, R2, LTHUMB, RTHUMB
}
