// Stand-in for libGDX 0.9.6's scene2d.ui CheckBox: a text button whose click toggles its checked state.
package com.badlogic.gdx.scenes.scene2d.ui;

public class CheckBox extends TextButton {
	public CheckBox(Skin skin) {
		this("", skin);
	}

	public CheckBox(String text, Skin skin) {
		this(text, skin.getStyle(CheckBoxStyle.class), null);
	}

	public CheckBox(String text, CheckBoxStyle style) {
		this(text, style, null);
	}

	public CheckBox(String text, CheckBoxStyle style, String name) {
		super(text, style, name);
	}

	public static class CheckBoxStyle extends TextButtonStyle {
		public CheckBoxStyle() {
		}
	}
}
