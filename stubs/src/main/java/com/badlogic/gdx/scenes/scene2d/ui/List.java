// Stand-in for libGDX 0.9.6's scene2d.ui List: here only the holder of ListStyle.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;

public class List {
	public static class ListStyle {
		public BitmapFont font;
		public Color fontColorSelected, fontColorUnselected;
		public NinePatch selectedPatch;

		public ListStyle() {
		}
	}
}
