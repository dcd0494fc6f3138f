/*
 * Slider that draws a nine-patch track across its full width, then a filling patch that grows from
 * the left edge with the value, then the knob on top. The style adds the filling patch and left
 * and right margins that trim the filling.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FilledSlider extends Slider {

	private FilledSliderStyle style;
	private float min;
	private float max;

	public FilledSlider(float min, float max, float stepSize, FilledSliderStyle style) {
		super(min, max, stepSize, style);
		this.min = min;
		this.max = max;
		this.style = style;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		final TextureRegion knob = style.knob;
		final NinePatch slider = style.slider;
		final NinePatch filling = style.filling;

		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// The value maps linearly onto the knob's travel (width minus knob width) and is clamped
		// to it. For example, range 0–100, value 50, width 200 and knob 20 give 0.5 × 180 = 90.
		float value = (getValue() - min) / (max - min) * (width - knob.getRegionWidth());
		float knobPosition = Math.max(0, value);
		knobPosition = Math.min(width - knob.getRegionWidth(), knobPosition);
		slider.draw(batch, x, y + (int)((height - slider.getTotalHeight()) * 0.5f), width, slider.getTotalHeight());
		
		// The filling grows with knobPosition / width over the width left after the filling's edge
		// patches and the right margin, and is never less than 2 units. The drawn width then adds
		// back the knob width and the edge patches and takes off the left margin, so the fill
		// reaches under the knob.
		float widgetWidth = width - filling.getRightWidth() - filling.getLeftWidth() - style.filledValueRightMargin;
		float fillingWidth = (widgetWidth * knobPosition / width);
		if (fillingWidth < 2) {
			fillingWidth = 2;
		}
		filling.draw(batch, x + style.filledValueLeftMargin, y + (int)((height - filling.getTotalHeight()) * 0.5f), 
				fillingWidth + knob.getRegionWidth() + filling.getRightWidth() + filling.getLeftWidth() - style.filledValueLeftMargin, filling.getTotalHeight());

		batch.draw(knob, x + knobPosition, y + (int)((height - knob.getRegionHeight()) * 0.5f));
	}
	
	public static class FilledSliderStyle extends SliderStyle {
		NinePatch filling;
		float filledValueLeftMargin;
		float filledValueRightMargin;

		public FilledSliderStyle() {
		}

		public FilledSliderStyle(NinePatch slider, NinePatch filling, float filledValueLeftMargin, float filledValueRightMargin, TextureRegion knob) {
			super(slider, knob);
			this.filling = filling;
			this.filledValueLeftMargin = filledValueLeftMargin;
			this.filledValueRightMargin = filledValueRightMargin;
		}

		public FilledSliderStyle(FilledSliderStyle style) {
			super(style);
			filling = style.filling;
			filledValueLeftMargin = style.filledValueLeftMargin;
			filledValueRightMargin = style.filledValueRightMargin;
		}
	}
	
}
