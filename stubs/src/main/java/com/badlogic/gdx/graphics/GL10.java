// Stand-in for libGDX 0.9.6's GL10: the OpenGL ES 1.0 interface; only the constants the game reads.
package com.badlogic.gdx.graphics;

public interface GL10 extends GLCommon {
	int GL_COLOR_BUFFER_BIT = 0x4000;
	int GL_TEXTURE0 = 0x84C0;
	int GL_TEXTURE_2D = 0x0DE1;
	int GL_TEXTURE_MAG_FILTER = 0x2800;
	int GL_TEXTURE_MIN_FILTER = 0x2801;
	int GL_TEXTURE_WRAP_S = 0x2802;
	int GL_TEXTURE_WRAP_T = 0x2803;
	int GL_UNPACK_ALIGNMENT = 0x0CF5;
}
