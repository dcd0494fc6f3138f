/*
 * Draws a full-saturation, full-brightness hue band along one axis and keeps its marker centered
 * on the other axis. Each marker move sends the sampled hue to a linked ColorPickerComponent.
 * setColor also forwards the whole color there before placing the marker at the color's hue.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components.color;

import com.badlogic.gdx.graphics.Pixmap;

import lorvario.common.gdx.ColorHelper;

public class ColorHUEPickerComponent extends AbstractColorPicker {

	private boolean mVertical;
	private ColorPickerComponent mColorPicker;

	@Override
	protected void generatePixmap(Pixmap pixmap, int pixWidth, int pixHeight) {
		if (mVertical) {
			for (int y = 0; y <= pixHeight; y++) {
				float h = (float) y / pixHeight;
				// Hue runs from 0 at row 0 to 1 at the last row; the RGB value is shifted up a
				// byte and given alpha 0xff to fit RGBA8888.
				pixmap.setColor(ColorHelper.colorHSBtoRGB(h, 1, 1) << 8 | 0xff);
				pixmap.drawLine(0, y, pixWidth, y);
			}
		} else {
			for (int x = 0; x <= pixWidth; x++) {
				float h = (float) x / pixWidth;
				pixmap.setColor(ColorHelper.colorHSBtoRGB(h, 1, 1) << 8 | 0xff);
				pixmap.drawLine(x, 0, x, pixHeight);
			}
		}
		super.generatePixmap(pixmap, pixWidth, pixHeight);
	}

	public void setVerticalMode(boolean verticalMode) {
		if (mVertical != verticalMode) {
			this.mVertical = verticalMode;
			// Switching the axis changes the drawing, so the texture is rebuilt on the next act().
			resetWidth();
		}
	}

	@Override
	public void applyPickerPosition(float x, float y) {
		if (mVertical) {
			super.applyPickerPosition(width * 0.5f, y);
		} else {
			super.applyPickerPosition(x, height * 0.5f);
		}
		if (mColorPicker != null) {
			mColorPicker.setHUEColor(getColor());
		}
	}

	@Override
	public final void setColor(int color) {
		super.setColor(color);
		if (mColorPicker != null) {
			mColorPicker.setColor(color);
		}
		if (mVertical) {
			// Pixmap rows run top-down, so hue 0.25 at height 200 gives y 150, whose pixel row 50
			// is where that hue was drawn.
			applyPickerPosition(0, height - ColorHelper.colorRGBAtoHSB_H(color) * height);
		} else {
			applyPickerPosition(ColorHelper.colorRGBAtoHSB_H(color) * width, 0);
		}
	}

	public ColorPickerComponent getColorPicker() {
		return mColorPicker;
	}

	public void setColorPicker(ColorPickerComponent colorPicker) {
		mColorPicker = colorPicker;
	}

}
