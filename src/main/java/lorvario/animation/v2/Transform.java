/*
 * Holds a frame's nine animatable values in one float array indexed by the constants, so players
 * can copy and interpolate them in a single loop. Tint takes two slots: alpha as a 0 to 1 fraction
 * and the 24-bit RGB as a float, which getTintColor packs back into an ARGB int.
 */
package lorvario.animation.v2;

/**
 * Clip frame Transform, such as translate amount, scale amount, etc.
 */
public class Transform {

	public static final int TR_X = 0;
	public static final int TR_Y = 1;
	public static final int SC_X = 2;
	public static final int SC_Y = 3;
	public static final int SH_X = 4;
	public static final int SH_Y = 5;
	public static final int ALPHA = 6;
	public static final int TINT_ALPHA = 7;
	public static final int TINT_COLOR = 8;
	/**
	 * Slot count; every values array is sized to it.
	 */
	public static final int LENGTH = 9;

	// ------------------------------------------------------
	// Fields
	// ------------------------------------------------------

	/**
	 * array of all values of the transform. See {@link #TR_X}, {@link #TR_Y},
	 * etc indices constants.
	 */
	public float[] values;

	// ------------------------------------------------------
	// Constructors
	// ------------------------------------------------------

	public Transform() {
		// Identity transform: no translation or shear, unit scale, fully opaque, tint alpha zero
		// and white RGB.
		values = new float[LENGTH];
		values[TR_X] = 0;
		values[TR_Y] = 0;
		values[SC_X] = 1;
		values[SC_Y] = 1;
		values[SH_X] = 0;
		values[SH_Y] = 0;
		values[ALPHA] = 1;
		values[TINT_ALPHA] = 0;
		values[TINT_COLOR] = 0xffffff;
	}

	public Transform(float trX, float trY, float scX, float scY, float shX,
			float shY, float alpha, int tint) {
		values = new float[LENGTH];
		values[TR_X] = trX;
		values[TR_Y] = trY;
		values[SC_X] = scX;
		values[SC_Y] = scY;
		values[SH_X] = shX;
		values[SH_Y] = shY;
		values[ALPHA] = alpha;
		// Splits an ARGB int: 0x80FF0000 gives a tint alpha of 128/255 and a color of 0xFF0000.
		// The RGB stays exact because floats hold integers up to 2^24.
		values[TINT_ALPHA] = ((tint >>> 24) / 255f);
		values[TINT_COLOR] = 0xffffff & tint;
	}

	public Transform(Transform transform) {
		values = new float[LENGTH];
		// Copies into a new array so the two transforms never share values; the source must have
		// at least LENGTH slots.
		for (int i = 0; i < transform.values.length; i++) {
			this.values[i] = transform.values[i];
		}
	}

	// ------------------------------------------------------
	// Business API
	// ------------------------------------------------------

	public void copyTo(Transform target) {
		// Overwrites the target's existing array in place, so holders of that array see the new
		// values.
		System.arraycopy(values, 0, target.values, 0, Transform.LENGTH);
	}

	// ------------------------------------------------------
	// Getters / Setters
	// ------------------------------------------------------

	public float getTranslateX() {
		return values[TR_X];
	}

	public float getTranslateY() {
		return values[TR_Y];
	}

	public float getScaleX() {
		return values[SC_X];
	}

	public float getScaleY() {
		return values[SC_Y];
	}

	public float getShearX() {
		return values[SH_X];
	}

	public float getShearY() {
		return values[SH_Y];
	}

	public float getAlpha() {
		return values[ALPHA];
	}

	public int getTintColor() {
		// Reverses the split: 128/255 times 255 rounds back to 128, which is shifted into the top
		// byte and OR-ed with the RGB.
		return Math.round(values[TINT_COLOR])
				| (Math.round(values[TINT_ALPHA] * 255) << 24);
	}

	public float getTintAlpha() {
		return values[TINT_ALPHA];
	}

	public void setTranslateX(float value) {
		values[TR_X] = value;
	}

	public void setTranslateY(float value) {
		values[TR_Y] = value;
	}

	public void setScaleX(float value) {
		values[SC_X] = value;
	}

	public void setScaleY(float value) {
		values[SC_Y] = value;
	}

	public void setShearX(float value) {
		values[SH_X] = value;
	}

	public void setShearY(float value) {
		values[SH_Y] = value;
	}

	public void setAlpha(float value) {
		values[ALPHA] = value;
	}

	public void setTintColor(int value) {
		values[TINT_ALPHA] = ((value >>> 24) / 255f);
		values[TINT_COLOR] = 0xffffff & value;
	}

	public void setTintAlpha(float value) {
		// Values above 1 are read as a 0 to 255 byte, so 128 becomes about 0.502; values up to 1
		// are taken as a fraction.
		values[TINT_ALPHA] = value > 1 ? value / 255 : value;
	}

	// -------------------------------------------------------
	// toString
	// -------------------------------------------------------

	@Override
	public String toString() {
		return "Transform, trX=" + getTranslateX() + ", trY=" + getTranslateY()
				+ ", scX=" + getScaleX() + ", scY=" + getScaleY() + ", shX="
				+ getShearX() + ", shY=" + getShearY() + ", alpha="
				+ getAlpha() + ", tint=" + getTintColor();
	}

} // Transform
