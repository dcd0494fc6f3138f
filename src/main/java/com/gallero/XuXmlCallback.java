package com.gallero;

/**
 * Callbacks of XuXmlHandler, one per keymap element. Positions and sizes are screen fractions
 * (0..1); move steps are pixels per tick.
 */
public interface XuXmlCallback {
	void getButton(int keyCode, float x, float y);

	void getLeftAxis(float x, float y, float w, float h, boolean hasCenter);

	void getRightAxis(float x, float y, float w, float h, boolean hasCenter);

	void getButtonScroll(int keyCode, float startX, float endX, float startY, float endY, boolean needHold);

	void getLeftAxisCircle();

	void getPointCount(int count);

	void getLeftAxisMove(float startX, float startY, int maxMoveX, int maxMoveY, boolean manuRelease);

	void getRightAxisMove(float startX, float startY, int maxMoveX, int maxMoveY, boolean manuRelease);

	void enableHat();

	void enableAxisKey();

	void forceClose();
}
