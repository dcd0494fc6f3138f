// Stand-in for the MOGA controller SDK's MotionEvent (com.bda.controller): the stick position, -1..1 on each axis.
package com.bda.controller;

public class MotionEvent {
	private float x, y;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
