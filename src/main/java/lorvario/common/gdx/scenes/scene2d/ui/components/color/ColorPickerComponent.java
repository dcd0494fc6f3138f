/*
 * Shows a saturation and brightness square for one hue, set through setHUEColor, and places its
 * marker from a color's saturation and brightness.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components.color;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import lorvario.common.gdx.ColorHelper;

public class ColorPickerComponent extends AbstractColorPicker {

	/**
	 * The hue drawn at the right edge; changing it only marks the texture for a rebuild.
	 */
	private final Color mPrimaryColor = new Color();

	public final void setHUEColor(int c) {
		ColorHelper.rgba888ToColor(mPrimaryColor, c);
		resetWidth();
		if (mListener != null && mPixmap != null) {
			mListener.colorSet(getColor());
		}
	}

	public final void setHUEColor(Color hue) {
		mPrimaryColor.set(hue);
		resetWidth();
		if (mListener != null) {
			mListener.colorSet(getColor());
		}
	}

	@Override
	public final void setColor(int color) {
		super.setColor(color);
		float s = ColorHelper.colorRGBAtoHSB_S(color);
		float b = ColorHelper.colorRGBAtoHSB_B(color);
		// Saturation maps to x and brightness to y, so brightness 0.75 at height 100 gives y 75,
		// which is pixmap row 25.
		applyPickerPosition(s * width, height - (1 - b) * height);
	}

	@Override
	protected void generatePixmap(Pixmap pixmap, int pixWidth, int pixHeight) {
		float r = mPrimaryColor.r;
		float g = mPrimaryColor.g;
		float b = mPrimaryColor.b;

		float dr = 1f / pixWidth * (1 - r);
		float dg = 1f / pixWidth * (1 - g);
		float db = 1f / pixWidth * (1 - b);
		for (int x = 0; x <= pixWidth; x++) {
			int rx = pixWidth - x;
			// Columns fade from white at x 0 to the primary color at the last column; rx * dr adds
			// back the part of 1 - r still missing.
			float cr = rx * dr + r;
			float cg = rx * dg + g;
			float cb = rx * db + b;

			for (int y = 0; y <= pixHeight; y++) {
				float ratio = 1f / pixHeight * y;
				// Each row is darkened by y / pixHeight, so row 0 keeps full brightness and the
				// last row is black.
				pixmap.drawPixel(x, y, ColorHelper.colorToIntBits(cr - cr * ratio, cg - cg * ratio, cb - cb * ratio, 1));
			}
		}
	}

}
