// Stand-in for libGDX 0.9.6's scene2d.ui Window: here only the holder of WindowStyle.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;

public class Window {
	public static class WindowStyle {
		public NinePatch background;
		public BitmapFont titleFont;
		public Color titleFontColor;

		public WindowStyle() {
		}
	}
}
