// Stand-in for libGDX 0.9.6's scene2d.ui Slider: a value between min and max in steps, set by touching or
// dragging along the slider; changes are told to the ValueChangedListener.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Slider extends Widget {
	private SliderStyle style;
	private final float min, max, steps;
	private float value;
	private ValueChangedListener listener;

	public Slider(float min, float max, float steps, Skin skin) {
		this(min, max, steps, skin.getStyle(SliderStyle.class));
	}

	public Slider(float min, float max, float steps, SliderStyle style) {
		this.min = min;
		this.max = max;
		this.steps = steps;
		this.style = style;
		value = min;
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = Math.max(min, Math.min(max, value));
	}

	public void setValueChangedListener(ValueChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public float getPrefWidth() {
		return 140;
	}

	@Override
	public float getPrefHeight() {
		float knob = style != null && style.knob != null ? style.knob.getRegionHeight() : 0;
		return Math.max(knob, style != null && style.slider != null ? style.slider.getTotalHeight() : 0);
	}

	/** Sets the value from the touch position (knob centred on it, snapped to the steps). */
	private void calculateValue(float x) {
		float knobWidth = style != null && style.knob != null ? style.knob.getRegionWidth() : 0;
		float range = width - knobWidth;
		float fraction = range > 0 ? (x - knobWidth / 2) / range : 0;
		float newValue = min + (max - min) * Math.max(0, Math.min(1, fraction));
		if (steps > 0) newValue = min + Math.round((newValue - min) / steps) * steps;
		newValue = Math.max(min, Math.min(max, newValue));
		if (newValue != value) {
			value = newValue;
			if (listener != null) listener.changed(this, value);
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		calculateValue(x);
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		calculateValue(x);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		if (style == null || style.slider == null || style.knob == null) return;
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		float knobWidth = style.knob.getRegionWidth();
		float knobX = max > min ? (value - min) / (max - min) * (width - knobWidth) : 0;
		style.slider.draw(batch, x, y + (height - style.slider.getTotalHeight()) / 2, width, style.slider.getTotalHeight());
		batch.draw(style.knob, x + knobX, y + (height - style.knob.getRegionHeight()) / 2);
	}

	public static class SliderStyle {
		public NinePatch slider;
		public TextureRegion knob;

		public SliderStyle() {
		}

		public SliderStyle(NinePatch slider, TextureRegion knob) {
			this.slider = slider;
			this.knob = knob;
		}

		public SliderStyle(SliderStyle style) {
			this(style.slider, style.knob);
		}
	}

	public interface ValueChangedListener {
		void changed(Slider slider, float value);
	}
}
