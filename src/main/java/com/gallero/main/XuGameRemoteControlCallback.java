package com.gallero.main;

/**
 * Receives the remote-control legend read by XuGameRemoteControlHandler.
 */
public interface XuGameRemoteControlCallback {
	void onLeft(String text);

	void onRight(String text);

	void onUp(String text);

	void onDown(String text);

	void onEnter(String text);

	void onMenu(String text);

	void onBack(String text);
}
