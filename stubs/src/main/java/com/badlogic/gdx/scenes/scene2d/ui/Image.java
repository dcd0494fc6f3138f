// Stand-in for libGDX 0.9.6's scene2d.ui Image: shows a region or a nine-patch in its bounds (scaled and aligned
// in layout); with a click listener it takes touches and reports a click on a touch-up inside it.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Scaling;

public class Image extends Widget {
	private TextureRegion region;
	private NinePatch patch;
	private Scaling scaling;
	private int align;
	private float imageX, imageY, imageWidth, imageHeight;
	private ClickListener clickListener;

	public Image() {
		this((TextureRegion) null);
	}

	public Image(Texture texture) {
		this(new TextureRegion(texture));
	}

	public Image(TextureRegion region) {
		this(region, Scaling.stretch, 1, null);
	}

	public Image(TextureRegion region, Scaling scaling, int align, String name) {
		super(name);
		this.scaling = scaling;
		this.align = align;
		setRegion(region);
		if (region != null) {
			width = getPrefWidth();
			height = getPrefHeight();
		}
	}

	public Image(NinePatch patch) {
		this(patch, Scaling.stretch, 1, null);
	}

	public Image(NinePatch patch, Scaling scaling) {
		this(patch, scaling, 1, null);
	}

	public Image(NinePatch patch, Scaling scaling, int align) {
		this(patch, scaling, align, null);
	}

	public Image(NinePatch patch, Scaling scaling, int align, String name) {
		super(name);
		this.scaling = scaling;
		this.align = align;
		setPatch(patch);
		if (patch != null) {
			width = getPrefWidth();
			height = getPrefHeight();
		}
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
		if (region != null) patch = null;
		invalidateHierarchy();
	}

	public TextureRegion getRegion() {
		return region;
	}

	public void setPatch(NinePatch patch) {
		this.patch = patch;
		if (patch != null) region = null;
		invalidateHierarchy();
	}

	public NinePatch getPatch() {
		return patch;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public float getPrefWidth() {
		return region != null ? region.getRegionWidth() : patch != null ? patch.getTotalWidth() : 0;
	}

	@Override
	public float getPrefHeight() {
		return region != null ? region.getRegionHeight() : patch != null ? patch.getTotalHeight() : 0;
	}

	/** Stretches the image over the bounds, or (without stretch) centres it at its own size. Align bits: 2 top,
	 * 4 bottom, 8 left, 16 right. */
	@Override
	public void layout() {
		if (scaling == Scaling.stretch || scaling == null) {
			imageWidth = width;
			imageHeight = height;
		} else {
			imageWidth = getPrefWidth();
			imageHeight = getPrefHeight();
		}
		imageX = (align & 8) != 0 ? 0 : (align & 16) != 0 ? width - imageWidth : (width - imageWidth) / 2;
		imageY = (align & 4) != 0 ? 0 : (align & 2) != 0 ? height - imageHeight : (height - imageHeight) / 2;
	}

	public float getImageX() {
		return imageX;
	}

	public float getImageY() {
		return imageY;
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public float getImageHeight() {
		return imageHeight;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (region != null) batch.draw(region, x + imageX, y + imageY, imageWidth, imageHeight);
		else if (patch != null) patch.draw(batch, x + imageX, y + imageY, imageWidth, imageHeight);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		return clickListener != null;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (clickListener != null && hit(x, y) != null) clickListener.click(this, x, y);
	}
}
