// Stand-in for libGDX 0.9.6's AndroidApplicationConfiguration: how AndroidApplication sets itself up.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	/** Whether a GL ES 2.0 context is wanted; the stand-in has none either way (Gdx.gl20 stays null). */
	public boolean useGL20;
}
