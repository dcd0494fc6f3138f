/*
 * Label whose style and text can be changed from any thread. Off the Gdx thread, setStyle and
 * setText store the new value and post this label as a Runnable to the Gdx thread, where run
 * applies the pending style and then the pending text. Until then, getStyle and getText return the
 * pending values. The label can also draw a nine-patch behind its text.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import lorvario.common.gdx.GdxHelper;

public class LabelEx extends Label implements Runnable {
	public LabelEx(Skin skin) {
		super(skin);
	}

	public LabelEx(CharSequence text, LabelStyle style, String newname) {
		super(text, style, newname);
	}

	public LabelEx(CharSequence text, LabelStyle style) {
		super(text, style);
	}

	public LabelEx(CharSequence text, Skin skin) {
		super(text, skin);
	}

	public LabelEx(CharSequence text, String fontName, Color color, Skin skin) {
		super(text, fontName, color, skin);
	}

	public LabelEx(CharSequence text, String fontName, String colorName, Skin skin) {
		super(text, fontName, colorName, skin);
	}

	public NinePatch ninePatchBg;

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (visible && ninePatchBg != null) {
			// The background spans the label's full bounds and is drawn first, so the text sits on
			// top of it.
			ninePatchBg.draw(batch, x, y, width, height);
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public float getPrefHeight() {
		LabelStyle style = getStyle();
		// With neither an applied nor a pending style there is nothing to measure, so the height
		// is 0.
		if (style == null) {
			return scheduledNewStyle != null ? scheduledNewStyle.font.getLineHeight() : 0;
		}
		else {
			return getTextBounds().height;
		}
	}

	@Override
	public void layout() {
		// Off the Gdx thread the layout is only marked invalid, so it runs later on the Gdx
		// thread.
		if (GdxHelper.isGdxThread()) {
			super.layout();
		}
		else {
			invalidate();
		}
	}

	private LabelStyle scheduledNewStyle;

	@Override
	public void setStyle(LabelStyle style) {
		// Arguments are checked on the caller's thread, so a bad style throws here rather than
		// inside run.
		if (style == null)
			throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null)
			throw new IllegalArgumentException("Missing LabelStyle font.");
		if (GdxHelper.isGdxThread()) {
			scheduledNewStyle = null;
			super.setStyle(style);
		}
		else {
			scheduledNewStyle = style;
			GdxHelper.runInGdxThread(this);
		}
	}

	@Override
	public LabelStyle getStyle() {
		return scheduledNewStyle == null ? super.getStyle() : scheduledNewStyle;
	}

	private CharSequence scheduledNewText;

	@Override
	public void setText(CharSequence text) {
		if (text == null)
			throw new IllegalArgumentException("text cannot be null.");
		// While a style is pending, text is always deferred, even on the Gdx thread, so that run
		// applies it after that style.
		if (scheduledNewStyle != null) {
			scheduledNewText = text;
			GdxHelper.runInGdxThread(this);
		}
		else {
			if (GdxHelper.isGdxThread()) {
				scheduledNewText = null;
				super.setText(text);
			}
			else {
				scheduledNewText = text;
				GdxHelper.runInGdxThread(this);
			}
		}
	}

	@Override
	public CharSequence getText() {
		return scheduledNewText == null ? super.getText() : scheduledNewText;
	}

	@Override
	public void run() {
		// The style is applied before the text, so text set after a deferred style goes in with
		// that style already in place.
		if (scheduledNewStyle != null) {
			super.setStyle(scheduledNewStyle);
			scheduledNewStyle = null;
		}
		if (scheduledNewText != null) {
			super.setText(scheduledNewText);
			scheduledNewText = null;
		}
	}

}
