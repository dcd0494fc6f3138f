// Stand-in for libGDX 0.9.6's scene2d.ui TextField: a one-line text field; here only its text and its style
// (the project sets and reads the text; typing is not handled).
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextField extends Widget {
	private String text = "";

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}

	public static class TextFieldStyle {
		public NinePatch background, cursor;
		public BitmapFont font, messageFont;
		public Color fontColor, messageFontColor;
		public TextureRegion selection;

		public TextFieldStyle() {
		}
	}
}
