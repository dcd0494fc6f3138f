// Stand-in for libGDX 0.9.6's NinePatch: nine regions (corners, edges, centre) that stretch to any size; the
// geometry getters are real, drawing goes to the (invisible) SpriteBatch.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

public class NinePatch {
	public static final int TOP_LEFT = 0, TOP_CENTER = 1, TOP_RIGHT = 2, MIDDLE_LEFT = 3, MIDDLE_CENTER = 4,
		MIDDLE_RIGHT = 5, BOTTOM_LEFT = 6, BOTTOM_CENTER = 7, BOTTOM_RIGHT = 8;

	private TextureRegion[] patches;
	private Color color;

	public NinePatch(Texture texture, int left, int right, int top, int bottom) {
		this(new TextureRegion(texture), left, right, top, bottom);
	}

	/** Cuts the region into nine patches by the border sizes; empty patches are null. */
	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		int middleWidth = region.getRegionWidth() - left - right;
		int middleHeight = region.getRegionHeight() - top - bottom;
		int[] xs = {0, left, left + middleWidth}, ws = {left, middleWidth, right};
		int[] ys = {0, top, top + middleHeight}, hs = {top, middleHeight, bottom};
		patches = new TextureRegion[9];
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 3; col++)
				if (ws[col] > 0 && hs[row] > 0)
					patches[row * 3 + col] = new TextureRegion(region, xs[col], ys[row], ws[col], hs[row]);
	}

	public NinePatch(Texture texture, Color color) {
		this(texture);
		setColor(color);
	}

	public NinePatch(Texture texture) {
		this(new TextureRegion(texture));
	}

	/** The region as the stretched centre, without borders. */
	public NinePatch(TextureRegion region) {
		this(null, null, null, null, region, null, null, null, null);
	}

	public NinePatch(TextureRegion region, Color color) {
		this(region);
		setColor(color);
	}

	/** The nine patches in the order of the index constants (top row first). */
	public NinePatch(TextureRegion... patches) {
		if (patches == null || patches.length != 9) throw new IllegalArgumentException("NinePatch needs nine TextureRegions");
		this.patches = patches;
	}

	public NinePatch(NinePatch ninePatch) {
		this(ninePatch, ninePatch.color);
	}

	public NinePatch(NinePatch ninePatch, Color color) {
		patches = ninePatch.patches.clone();
		this.color = color;
	}

	private float width(int a, int b, int c) {
		return Math.max(width(patches[a]), Math.max(width(patches[b]), width(patches[c])));
	}

	private static float width(TextureRegion region) {
		return region == null ? 0 : region.getRegionWidth();
	}

	private float height(int a, int b, int c) {
		return Math.max(height(patches[a]), Math.max(height(patches[b]), height(patches[c])));
	}

	private static float height(TextureRegion region) {
		return region == null ? 0 : region.getRegionHeight();
	}

	public float getLeftWidth() {
		return width(TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT);
	}

	public float getRightWidth() {
		return width(TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT);
	}

	public float getTopHeight() {
		return height(TOP_LEFT, TOP_CENTER, TOP_RIGHT);
	}

	public float getBottomHeight() {
		return height(BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT);
	}

	public float getTotalWidth() {
		return getLeftWidth() + width(TOP_CENTER, MIDDLE_CENTER, BOTTOM_CENTER) + getRightWidth();
	}

	public float getTotalHeight() {
		return getTopHeight() + height(MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT) + getBottomHeight();
	}

	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		for (TextureRegion patch : patches)
			if (patch != null) batch.draw(patch, x, y, width, height);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public TextureRegion[] getPatches() {
		return patches;
	}

	/** Whether drawing may switch blending off for opaque patches (nothing to switch here). */
	public void setBlending(boolean blending) {
	}
}
