package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Horizontal bar filled from the left in proportion to its value (0..1). Skins name its style by
 * ProgressBarStyle.
 */
public class ProgressBar extends Widget {
	private ProgressBarStyle style;
	private float value;

	public ProgressBar(ProgressBarStyle style, String name) {
		super(name);
		this.style = style;
	}

	public void setValue(float value) {
		this.value = Math.max(0, Math.min(1, value));
	}

	@Override
	public float getPrefWidth() {
		return style.background != null ? style.background.getTotalWidth() : 0;
	}

	@Override
	public float getPrefHeight() {
		return style.background != null ? style.background.getTotalHeight() : 0;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (style.background != null) {
			style.background.draw(batch, x, y, width, height);
		}
		if (style.fill != null) {
			// The fill's borders are always drawn; only the inner span follows the value.
			float borders = style.fill.getLeftWidth() + style.fill.getRightWidth();
			style.fill.draw(batch, x, y, (width - borders) * value + borders, height);
		}
	}

	public static class ProgressBarStyle {
		public NinePatch background;
		public NinePatch fill;

		public ProgressBarStyle() {
		}
	}
}
