// Stand-in for the MOGA controller SDK's StateEvent (com.bda.controller): a change of one of the controller's states
// (1 connection, 2 power low, 3 supported and 4 current product version) to a new value (the action).
package com.bda.controller;

public class StateEvent {
	private final int state, action;

	public StateEvent(int state, int action) {
		this.state = state;
		this.action = action;
	}

	public int getState() {
		return state;
	}

	public int getAction() {
		return action;
	}
}
