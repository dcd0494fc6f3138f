/*
 * Lets the user pick a color by moving a marker image over a generated color image and reading the
 * pixmap pixel under the marker's center. Touch down, drag and up each clamp and move the marker,
 * then cache the sampled color. The color is then reported to the listener, as an in-progress
 * update while touching and as a final value on release. Subclasses draw the pixmap and override
 * setColor to turn a stored color back into a marker position, and generatePixmap here re-applies
 * the stored color after a redraw.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components.color;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.gdx.GdxHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.math.CalcUtils;

public abstract class AbstractColorPicker extends ColorGeneratedImageAbstractComponent {

	private final Image mPicker = new Image();
	public final Image backgroundImage = new Image();
	private int mColor;
	/**
	 * Receives sampled colors; it may stay null, in which case touches still move the marker but
	 * notify nobody.
	 */
	protected ChangeColorNotifier mListener;

	public interface ChangeColorNotifier {

		void colorUpdating(int color);

		void colorSet(int color);
	}

	@Override
	public void init() {
		// Added before super.init() adds the generated image, so the background comes earlier in
		// child order and is drawn behind it.
		addActor(backgroundImage);
		super.init();
	}

	public final void setListener(ChangeColorNotifier listener) {
		mListener = listener;
	}

	public final void setImage(String path) {
		GdxHelper.setRegion(backgroundImage, gdxFactory.getTextureRegion(path));
	}

	/**
	 * <pre>
	 * Parameters in <b><u>PIXELS</u></b>, limited to the component bounds;
	 * the picker is centered on the resulting point
	 * </pre>
	 */
	public void applyPickerPosition(float x, float y) {
		// With width 100 and a 10-pixel-wide marker, x 130 is clamped to 100 and placePicker sets
		// the marker's x to 95.
		x = CalcUtils.limit(x, 0, width);
		y = CalcUtils.limit(y, 0, height);
		placePicker(x, y);
	}

	private void placePicker(float x, float y) {
		mPicker.x = x - mPicker.width * 0.5f; // implicitly center picker
		mPicker.y = y - mPicker.height * 0.5f;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		// Returns -1 while no pixmap exists, before the first texture build; otherwise samples the
		// pixel under the marker's center.
		return mPixmap != null ? mPixmap.getPixel(getPickerPixelX(), getPickerPixelY()) : -1;
	}

	protected final int getPickerPixelX() {
		return (int) (mPicker.x + mPicker.width * 0.5f);
	}

	// pixmap rows go top-down, actor coordinates bottom-up
	protected final int getPickerPixelY() {
		// For example, height 100 with marker y 15 and marker height 10 puts the center at 20,
		// which is pixmap row 80.
		return (int) (height - (mPicker.y + mPicker.height * 0.5f));
	}

	public final void setPickerImage(String pickerImage) {
		if (!StringHelper.isEmpty(pickerImage)) {
			setPickerTextureRegion(gdxFactory.getTextureRegion(pickerImage));
		} else {
			setPickerTextureRegion(null);
		}
	}

	public final void setPickerTextureRegion(TextureRegion textureRegion) {
		if (textureRegion != null) {
			GdxHelper.setRegion(mPicker, textureRegion);
			mPicker.pack();
			mPicker.layout();
			addActor(mPicker);
		} else {
			mPicker.remove();
		}
		// Both branches send the marker to the origin, and the clamp then centers it on the
		// bottom-left corner.
		applyPickerPosition(0, 0);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		applyPickerPosition(x, y);
		// Cached as mColor so that a later redraw, which calls setColor(mColor), puts the marker
		// back at this point.
		mColor = getColor();
		super.touchDown(x, y, pointer);
		if (mListener != null) {
			mListener.colorUpdating(getColor());
		}
		// Returning true claims the touch, so the drag and up events for this pointer come back to
		// this component.
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		applyPickerPosition(x, y);
		mColor = getColor();
		super.touchDragged(x, y, pointer);
		if (mListener != null) {
			mListener.colorUpdating(getColor());
		}
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		applyPickerPosition(x, y);
		mColor = getColor();
		super.touchUp(x, y, pointer);
		if (mListener != null) {
			// Only release reports colorSet; down and drag report colorUpdating.
			mListener.colorSet(getColor());
		}
	}


	@Override
	protected void generatePixmap(Pixmap pixmap, int width, int height) {
		// Resetting to the origin first gives the marker a defined position before
		// setColor(mColor) moves it to the stored color.
		applyPickerPosition(0, 0);
		setColor(mColor);
	}
}
