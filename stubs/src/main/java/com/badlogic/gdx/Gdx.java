// Stand-in for libGDX 0.9.6's Gdx: static holder of the current backend's modules, set by the backend.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLCommon;

public class Gdx {
	public static Application app;
	public static Graphics graphics;
	public static Audio audio;
	public static Input input;
	public static Files files;
	public static GLCommon gl;
	public static GL20 gl20;
}
