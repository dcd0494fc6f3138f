// Stand-in for libGDX 0.9.6's MipMapGenerator: uploads a pixmap with mip maps (nothing is drawn here).
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Pixmap;

public class MipMapGenerator {
	public static void generateMipMap(Pixmap pixmap, int textureWidth, int textureHeight, boolean disposePixmap) {
		if (disposePixmap) pixmap.dispose();
	}
}
