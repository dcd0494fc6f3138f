/*
 * Four diagonal directions plus NULL, which stands for no direction.
 */
package com.gallero;

public enum MouseDeriction {
	LEFT_UP, 
	LEFT_DOWN, 
	RIGHT_UP, 
	RIGHT_DOWN, 
	NULL
}
