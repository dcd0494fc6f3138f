// Stand-in for libGDX 0.9.6's scene2d.ui SelectBox: here only the holder of SelectBoxStyle.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;

public class SelectBox {
	public static class SelectBoxStyle {
		public NinePatch background, listBackground, listSelection;
		public BitmapFont font;
		public Color fontColor;
		public float itemSpacing;

		public SelectBoxStyle() {
		}
	}
}
