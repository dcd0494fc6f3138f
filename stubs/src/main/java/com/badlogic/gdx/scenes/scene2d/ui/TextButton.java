// Stand-in for libGDX 0.9.6's scene2d.ui TextButton: a button with a label in its one cell.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.tablelayout.Cell;

public class TextButton extends Button {
	private final Label label;

	public TextButton(String text, Skin skin) {
		this(text, skin.getStyle(TextButtonStyle.class), null);
	}

	public TextButton(String text, TextButtonStyle style) {
		this(text, style, null);
	}

	public TextButton(String text, TextButtonStyle style, String name) {
		super(style, name);
		label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
		add(label).expand().fill();
		width = getPrefWidth();
		height = getPrefHeight();
	}

	@Override
	public TextButtonStyle getStyle() {
		return (TextButtonStyle) super.getStyle();
	}

	public Label getLabel() {
		return label;
	}

	public Cell getLabelCell() {
		return getCell(label);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public CharSequence getText() {
		return label.getText();
	}

	/** The label's colour follows the state: down, checked or normal font colour. */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		TextButtonStyle style = (TextButtonStyle) super.getStyle();
		Label.LabelStyle labelStyle = label.getStyle();
		if (labelStyle != null) {
			Color fontColor = isPressed && style.downFontColor != null ? style.downFontColor
				: isChecked() && style.checkedFontColor != null ? style.checkedFontColor : style.fontColor;
			if (fontColor != null) labelStyle.fontColor = fontColor;
		}
		super.draw(batch, parentAlpha);
	}

	public static class TextButtonStyle extends ButtonStyle {
		public BitmapFont font;
		public Color fontColor, downFontColor, checkedFontColor;

		public TextButtonStyle() {
		}
	}
}
