// Stand-in for libGDX 0.9.6's scene2d.ui Button: a table that takes touches as a whole, is pressed between down
// and up, and on a click (a touch-up inside it, also without a down) toggles its checked state (kept by its
// ButtonGroup) before telling the click listener. Its background follows the style: up, down or checked.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

public class Button extends Table {
	public boolean isPressed;
	private boolean isChecked;
	private ButtonStyle style;
	ButtonGroup buttonGroup;

	public Button(ButtonStyle style, String name) {
		super(name);
		setStyle(style);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public void setStyle(ButtonStyle style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		this.style = style;
		updateBackground();
		invalidateHierarchy();
	}

	public ButtonStyle getStyle() {
		return style;
	}

	private void updateBackground() {
		NinePatch patch = isPressed && style.down != null ? style.down : isChecked && style.checked != null ? style.checked : style.up;
		if (patch != getBackground() || patch == null) setBackground(patch);
	}

	public boolean isChecked() {
		return isChecked;
	}

	/** In a ButtonGroup the last checked button cannot be unchecked, and checking one unchecks the others. */
	public void setChecked(boolean checked) {
		if (isChecked == checked) return;
		if (!checked && buttonGroup != null && !buttonGroup.hasOtherChecked(this)) return;
		isChecked = checked;
		if (checked && buttonGroup != null) buttonGroup.uncheckOthers(this);
		updateBackground();
	}

	/** Toggles the checked state, then tells the click listener. */
	public void click(float x, float y) {
		setChecked(!isChecked);
		ClickListener listener = getClickListener();
		if (listener != null) listener.click(this, x, y);
	}

	@Override
	public Actor hit(float x, float y) {
		return x >= 0 && x < width && y >= 0 && y < height ? this : null;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (hit(x, y) == null) return false;
		isPressed = true;
		updateBackground();
		return true;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		isPressed = false;
		updateBackground();
		if (hit(x, y) != null) click(x, y);
	}

	public static class ButtonStyle {
		public NinePatch down, up, checked;
		public float pressedOffsetX, pressedOffsetY, unpressedOffsetX, unpressedOffsetY;

		public ButtonStyle() {
		}

		public ButtonStyle(NinePatch down, NinePatch up, NinePatch checked, float pressedOffsetX, float pressedOffsetY,
			float unpressedOffsetX, float unpressedOffsetY) {
			this.down = down;
			this.up = up;
			this.checked = checked;
			this.pressedOffsetX = pressedOffsetX;
			this.pressedOffsetY = pressedOffsetY;
			this.unpressedOffsetX = unpressedOffsetX;
			this.unpressedOffsetY = unpressedOffsetY;
		}

		public ButtonStyle(ButtonStyle style) {
			this(style.down, style.up, style.checked, style.pressedOffsetX, style.pressedOffsetY, style.unpressedOffsetX,
				style.unpressedOffsetY);
		}
	}
}
