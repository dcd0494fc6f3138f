// Stand-in for libGDX 0.9.6's scene2d.ui Label: a text in a font; its preferred size is the text's bounds
// (wrapped to its width when wrap is on). Align bits: 1 center, 2 top, 4 bottom, 8 left, 16 right.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Label extends Widget {
	private LabelStyle style;
	private CharSequence text = "";
	private final TextBounds bounds = new TextBounds();
	private boolean wrap;
	private int labelAlign = 8, lineAlign = 8;
	private float textX, textY;

	public Label(Skin skin) {
		this("", skin);
	}

	public Label(CharSequence text, Skin skin) {
		this(text, skin.getStyle(LabelStyle.class));
	}

	public Label(CharSequence text, String fontName, Color color, Skin skin) {
		this(text, new LabelStyle(skin.getFont(fontName), color));
	}

	public Label(CharSequence text, String fontName, String colorName, Skin skin) {
		this(text, new LabelStyle(skin.getFont(fontName), skin.getColor(colorName)));
	}

	public Label(CharSequence text, LabelStyle style) {
		this(text, style, null);
	}

	public Label(CharSequence text, LabelStyle style, String name) {
		super(name);
		setStyle(style);
		setText(text == null ? "" : text);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public void setStyle(LabelStyle style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		this.style = style;
		computeBounds();
		invalidateHierarchy();
	}

	public LabelStyle getStyle() {
		return style;
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text.toString();
		computeBounds();
		invalidateHierarchy();
	}

	public CharSequence getText() {
		return text;
	}

	public TextBounds getTextBounds() {
		computeBounds();
		return bounds;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		invalidateHierarchy();
	}

	public void setAlignment(int align) {
		setAlignment(align, align);
	}

	public void setAlignment(int labelAlign, int lineAlign) {
		this.labelAlign = labelAlign;
		this.lineAlign = lineAlign;
		invalidate();
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	private void computeBounds() {
		BitmapFont font = style != null ? style.font : null;
		if (font == null || text == null) {
			bounds.width = bounds.height = 0;
			return;
		}
		TextBounds b = wrap && width > 0 ? font.getWrappedBounds(text, width) : font.getMultiLineBounds(text);
		bounds.width = b.width;
		bounds.height = b.height;
	}

	@Override
	public float getPrefWidth() {
		return wrap ? 0 : getTextBounds().width;
	}

	@Override
	public float getPrefHeight() {
		return getTextBounds().height;
	}

	@Override
	public void layout() {
		computeBounds();
		textX = (labelAlign & 8) != 0 ? 0 : (labelAlign & 16) != 0 ? width - bounds.width : (width - bounds.width) / 2;
		textY = (labelAlign & 4) != 0 ? bounds.height : (labelAlign & 2) != 0 ? height : (height + bounds.height) / 2;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		if (style == null || style.font == null) return;
		BitmapFont font = style.font;
		Color c = style.fontColor != null ? style.fontColor : Color.WHITE;
		font.setColor(new Color(c.r * color.r, c.g * color.g, c.b * color.b, c.a * color.a * parentAlpha));
		if (wrap) font.drawWrapped(batch, text, x + textX, y + textY, width);
		else font.drawMultiLine(batch, text, x + textX, y + textY);
	}

	public static class LabelStyle {
		public BitmapFont font;
		public Color fontColor;

		public LabelStyle() {
		}

		public LabelStyle(BitmapFont font, Color fontColor) {
			this.font = font;
			this.fontColor = fontColor;
		}
	}
}
