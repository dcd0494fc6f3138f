// Stand-in for libGDX 0.9.6's GLCommon: the GL calls the game makes (the backends' implementations draw nothing).
package com.badlogic.gdx.graphics;

import java.nio.Buffer;

public interface GLCommon {
	void glActiveTexture(int texture);

	void glBindTexture(int target, int texture);

	void glClear(int mask);

	int glGetError();

	void glPixelStorei(int pname, int param);

	void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type,
		Buffer pixels);

	void glTexParameterf(int target, int pname, float param);
}
