// Stand-in for libGDX 0.9.6's Input: polled input state and the input processor; key codes are Android's.
package com.badlogic.gdx;

public interface Input {
	/** Key codes, equal to android.view.KeyEvent's. */
	class Keys {
		public static final int DPAD_UP = 19;
		public static final int DPAD_DOWN = 20;
		public static final int DPAD_LEFT = 21;
		public static final int DPAD_RIGHT = 22;
		public static final int DPAD_CENTER = 23;
		public static final int UP = 19;
		public static final int DOWN = 20;
		public static final int LEFT = 21;
		public static final int RIGHT = 22;
		public static final int H = 36;
		public static final int P = 44;
		public static final int SPACE = 62;
		public static final int DEL = 67;
	}

	enum Orientation {
		Landscape, Portrait
	}

	enum Peripheral {
		HardwareKeyboard, OnscreenKeyboard, MultitouchScreen, Accelerometer, Compass, Vibrator
	}

	interface TextInputListener {
	}

	float getAccelerometerX();

	float getAccelerometerY();

	float getAccelerometerZ();

	int getX();

	int getX(int pointer);

	int getDeltaX();

	int getDeltaX(int pointer);

	int getY();

	int getY(int pointer);

	int getDeltaY();

	int getDeltaY(int pointer);

	boolean isTouched();

	boolean justTouched();

	boolean isTouched(int pointer);

	boolean isButtonPressed(int button);

	boolean isKeyPressed(int key);

	void getTextInput(TextInputListener listener, String title, String text);

	void getPlaceholderTextInput(TextInputListener listener, String title, String placeholder);

	void setOnscreenKeyboardVisible(boolean visible);

	void vibrate(int milliseconds);

	void vibrate(long[] pattern, int repeat);

	void cancelVibrate();

	float getAzimuth();

	float getPitch();

	float getRoll();

	void getRotationMatrix(float[] matrix);

	/** Time of the current event in nanoseconds. */
	long getCurrentEventTime();

	void setCatchBackKey(boolean catchBack);

	void setCatchMenuKey(boolean catchMenu);

	void setInputProcessor(InputProcessor processor);

	InputProcessor getInputProcessor();

	boolean isPeripheralAvailable(Peripheral peripheral);

	int getRotation();

	Orientation getNativeOrientation();

	void setCursorCatched(boolean catched);

	boolean isCursorCatched();

	void setCursorPosition(int x, int y);
}
