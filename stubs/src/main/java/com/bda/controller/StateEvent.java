// Stand-in for the MOGA controller SDK's StateEvent (com.bda.controller): a change of one of the controller's states
// (1 connection, 2 power low, 3 supported and 4 current product version) to a new value (the action).
package com.bda.controller;

public class StateEvent {
	private int state, action;

	public int getState() {
		return state;
	}

	public int getAction() {
		return action;
	}
}
