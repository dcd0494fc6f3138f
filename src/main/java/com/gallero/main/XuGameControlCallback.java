package com.gallero.main;

/**
 * Receives the gamepad legend read by XuGameControlHandler: one call per button, with its label.
 */
public interface XuGameControlCallback {
	void onA(String text);

	void onB(String text);

	void onX(String text);

	void onY(String text);

	void onL1(String text);

	void onL2(String text);

	void onR1(String text);

	void onR2(String text);

	void onFour(String text);

	void onLthumb(String text);

	void onRthumb(String text);

	void onSelect(String text);

	void onStart(String text);
}
