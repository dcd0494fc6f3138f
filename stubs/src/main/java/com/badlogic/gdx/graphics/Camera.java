// Stand-in for libGDX 0.9.6's Camera: holds the combined projection-view matrix used for drawing.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.math.Matrix4;

public abstract class Camera {
	public final Matrix4 combined = new Matrix4();
}
