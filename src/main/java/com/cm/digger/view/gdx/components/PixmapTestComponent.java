/*
 * Shows a tunnel background with a foreground image, then rebuilds the foreground texture from a
 * modified copy of its pixels. It copies the foreground's region into a new 1024x1024 pixmap,
 * rewrites the lowest byte of each pixel in the top-left 255x255 block to its x coordinate, and
 * replaces the foreground's region with one cut from a texture made from that pixmap.
 */
package com.cm.digger.view.gdx.components;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.context.impl.annotations.Autowired;

public class PixmapTestComponent extends AbstractComponent {

	@Autowired("ui-game-mongolia-rgb>TunnelBackground")
	public Image background;

	@Autowired("ui-game-mongolia>mongoliaDiggingArea")
	public Image foreground;

	@Override
	public void init() {
		super.init();

		// Background is added first so the foreground draws over it.
		addActor(background);
		addActor(foreground);

		TextureRegion region = foreground.getRegion();

		TextureData textureData = region.getTexture().getTextureData();
		// Texture data must be prepared before its pixmap can be consumed.
		textureData.prepare();
		Pixmap originalPixmap = textureData.consumePixmap();

		Gdx2DPixmap pixmap2d = GdxHelper.createGdx2DPixmap(1024, 1024);
		Pixmap modifiedPixmap = new Pixmap(pixmap2d);

		// The region is copied to the pixmap's origin, so the new region later cut from (0,0) with
		// the same width and height covers exactly these pixels.
		modifiedPixmap.drawPixmap(originalPixmap, 0, 0, region.getRegionX(), region.getRegionY(), region.getRegionWidth(),
				region.getRegionHeight());
		// Only disposed when the texture data reports the caller owns the consumed pixmap.
		if (textureData.disposePixmap()) {
			originalPixmap.dispose();
		}

		// Without blending, written pixels replace the existing ones instead of being mixed with
		// them.
		Pixmap.setBlending(Pixmap.Blending.None);
		for (int x = 0; x < 255; x++) {
			for (int z = 0; z < 255; z++) {
				int pixel = modifiedPixmap.getPixel(x, z);

				// replace the lowest byte with the x coordinate
				pixel = (pixel & ~(0xFF)) | x;
				pixmap2d.setPixel(x, z, pixel);
			}
		}
		Texture texture = GdxHelper.createTexture(pixmap2d);
		// The texture is built from pixmap2d before the wrapping pixmap is disposed.
		modifiedPixmap.dispose();
		TextureRegion region2 = new TextureRegion(texture, region.getRegionWidth(), region.getRegionHeight());
		foreground.setRegion(region2);

	}
}
