package com.gallero;

public enum ScrollDirection {
	/** The up. */
	UP, 
		/** The down. */
	DOWN, 
	/** The left. */
	LEFT, 
	/** The right. */
	RIGHT, 
	/**
	 * The four diagonal values use the same names as in MouseDeriction.
	 */
	LEFT_UP, 
	LEFT_DOWN, 
	RIGHT_UP, 
	RIGHT_DOWN, 
	/** The null. */
	NULL
}
