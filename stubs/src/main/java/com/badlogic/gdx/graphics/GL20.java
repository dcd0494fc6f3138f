// Stand-in for libGDX 0.9.6's GL20: the OpenGL ES 2.0 interface (no backend here offers one, Gdx.gl20 stays null).
package com.badlogic.gdx.graphics;

public interface GL20 extends GLCommon {
}
