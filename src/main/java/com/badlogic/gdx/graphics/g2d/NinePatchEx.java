package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

/** <p>Extended {@link #draw(SpriteBatch, float, float, float, float) drawing} of patches, which can be tiled
 * instead of stretched.</p>
 * 
 * <p>Example:
 * <table border="" frame="border">
 * <col width="176.5*">
 * <col width="176.5*">
 * <tbody>
 * <tr valign="TOP">
 * <td width="50%">
 * <p>1 2 3<br>
 * 4 5 6<br>
 * 7 8 9</p>
 * </td>
 * <td width="50%">
 * <p>top left, top center, top right<br>
 * middle left, middle center, middle right<br>
 * bottom left, bottom center, bottom right</p>
 * </td>
 * </tr>
 * </tbody>
 * </table> */
public class NinePatchEx extends NinePatch {

	public final static int PATCH_COUNT = 9;

	/**
	 * These flags are indexed by the NinePatch patch constants. The default false means the patch
	 * is stretched.
	 */
	protected boolean[] tileX = new boolean[PATCH_COUNT];
	protected boolean[] tileY = new boolean[PATCH_COUNT];
	/**
	 * A copy of the blending flag, kept here because draw reads it.
	 */
	protected boolean blending = true;

	public NinePatchEx(Texture texture) {
		super(texture);
	}

	public NinePatchEx(Texture texture, int left, int right, int top, int bottom) {
		super(texture, left, right, top, bottom);
	}

	public NinePatchEx(Texture texture, Color color) {
		super(texture, color);
	}

	public NinePatchEx(NinePatch patch) {
		super(patch);
	}

	public NinePatchEx(NinePatch patch, Color color) {
		super(patch, color);
	}

	public NinePatchEx(TextureRegion region) {
		super(region);
	}

	public NinePatchEx(TextureRegion region, int left, int right, int top, int bottom) {
		super(region, left, right, top, bottom);
	}

	public NinePatchEx(TextureRegion region, Color color) {
		super(region, color);
	}

	public NinePatchEx(TextureRegion... patches) {
		super(patches);
	}

	@Override
	public void setBlending(boolean blending) {
		this.blending = blending;
		super.setBlending(blending);
	}

	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		final Color color = getColor();
		final TextureRegion[] patches = getPatches();
		float centerColumnX = x + getLeftWidth();
		final float rightColumnX = x + width - getRightWidth();
		float middleRowY = y + getBottomHeight();
		final float topRowY = y + height - getTopHeight();
		final float centerColumnWidth = rightColumnX - centerColumnX;
		final float middleRowHeight = topRowY - middleRowY;

		final Color oldBatchColor = new Color(batch.getColor());
		if (color != null) {
			Color batchColor = batch.getColor();
			// The patch alpha is multiplied by the batch alpha. The batch color is restored before
			// draw returns.
			batch.setColor(color.r, color.g, color.b, batchColor.a * color.a);
		}
		// Blending is turned off only when the blending flag is false and both the batch and the
		// patch are fully opaque.
		if (!blending && batch.getColor().a == 1 && color != null && color.a == 1) {
			batch.disableBlending();
		}

		if (patches[BOTTOM_LEFT] != null) {
			drawTile(BOTTOM_LEFT, batch, patches[BOTTOM_LEFT], x, y, centerColumnX - x, middleRowY - y);
		}
		if (patches[BOTTOM_CENTER] != null) {
			drawTile(BOTTOM_CENTER, batch, patches[BOTTOM_CENTER], centerColumnX, y, centerColumnWidth, middleRowY - y);
		}
		if (patches[BOTTOM_RIGHT] != null) {
			drawTile(BOTTOM_RIGHT, batch, patches[BOTTOM_RIGHT], rightColumnX, y, x + width - rightColumnX, middleRowY - y);
		}

		if (patches[MIDDLE_LEFT] != null) {
			drawTile(MIDDLE_LEFT, batch, patches[MIDDLE_LEFT], x, middleRowY, centerColumnX - x, middleRowHeight);
		}
		if (patches[MIDDLE_CENTER] != null) {
			drawTile(MIDDLE_CENTER, batch, patches[MIDDLE_CENTER], centerColumnX, middleRowY, centerColumnWidth, middleRowHeight);
		}
		if (patches[MIDDLE_RIGHT] != null) {
			drawTile(MIDDLE_RIGHT, batch, patches[MIDDLE_RIGHT], rightColumnX, middleRowY, x + width - rightColumnX, middleRowHeight);
		}

		if (patches[TOP_LEFT] != null) {
			drawTile(TOP_LEFT, batch, patches[TOP_LEFT], x, topRowY, centerColumnX - x, y + height - topRowY);
		}
		if (patches[TOP_CENTER] != null) {
			drawTile(TOP_CENTER, batch, patches[TOP_CENTER], centerColumnX, topRowY, centerColumnWidth, y + height - topRowY);
		}
		if (patches[TOP_RIGHT] != null) {
			drawTile(TOP_RIGHT, batch, patches[TOP_RIGHT], rightColumnX, topRowY, x + width - rightColumnX, y + height - topRowY);
		}

		// Blending is turned back on whenever the flag is false, whether or not it was turned off
		// above.
		if (!blending) {
			batch.enableBlending();
		}
		batch.setColor(oldBatchColor);
	}

	private void drawTile(int patch, SpriteBatch batch, TextureRegion region, float x, float y, float areaWidth, float areaHeight) {
		final boolean tileX = this.tileX[patch];
		final boolean tileY = this.tileY[patch];
		if (!tileX && !tileY) {
			batch.draw(region, x, y, areaWidth, areaHeight);
			return;
		}
		final float tileWidth = tileX ? region.getRegionWidth() : areaWidth;
		final float tileHeight = tileY ? region.getRegionHeight() : areaHeight;
		// Tiles are drawn at full region size in each tiled direction, and stretched to the area
		// in the other, from the area's bottom-left, so the last row or
		// column can run past the area. For example, a 50-wide area with 20-wide tiles draws at 0,
		// 20 and 40, covering 60.
		for (float moveY = y, end = y + areaHeight; moveY < end; moveY += tileHeight) {
			for (float moveX = x, endX = x + areaWidth; moveX < endX; moveX += tileWidth) {
				batch.draw(region, moveX, moveY, tileWidth, tileHeight);
			}
		}
	}

	/**
	 * <p>Sets the tiling flags for the patch <code>patchIndex</code>. A flag <code>true</code> 
	 * means the patch is {@link #draw(SpriteBatch, float, float, float, float) drawn} 
	 * repeatedly in that direction at its region size, a flag <code>false</code> means 
	 * the image is stretched. A tiled patch may be drawn beyond its area.</p>
	 */
	public void setTile(int patchIndex, boolean tileX, boolean tileY) {
		this.tileX[patchIndex] = tileX;
		this.tileY[patchIndex] = tileY;
	}

	/** 
	 * <p>Returns the width of the middle column, i.e. the total width without the left and right widths.</p>
	 */
	public final float getMiddleWidth() {
		// This comes from the patch region sizes, not from any drawn size.
		return getTotalWidth() - getLeftWidth() - getRightWidth();
	}

	/** 
	 * Returns the height of the middle row, i.e. the total height without the top and bottom heights. 
	 */
	public final float getMiddleHeight() {
		return getTotalHeight() - getTopHeight() - getBottomHeight();
	}

	/** <p>Returns the left and right widths plus a whole number of middle widths.</p>
	 * 
	 * @param minWidth
	 *          the width which is rounded down to fit a whole number of middle widths 
	 */
	public int getRoundedWidth(int minWidth) {
		final float border = getLeftWidth() + getRightWidth();
		final float middleWidth = getMiddleWidth();
		// Example: left 10, right 10, middle 20 and minWidth 75 give (75-20)/20 = 2.75, truncated
		// to 2, for 20 + 40 = 60. A minWidth below the border truncates toward zero and returns
		// just the border.
		return (int) (border + middleWidth * (int) ((minWidth - border) / middleWidth));
	}
}
