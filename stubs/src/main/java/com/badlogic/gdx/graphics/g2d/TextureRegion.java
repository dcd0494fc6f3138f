// Stand-in for libGDX 0.9.6's TextureRegion: a rectangle of a texture in pixels (origin top-left) and in u/v.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class TextureRegion {
	Texture texture;
	float u, v, u2, v2;
	private int regionX, regionY, regionWidth, regionHeight;

	public TextureRegion() {
	}

	/** The whole texture. */
	public TextureRegion(Texture texture) {
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public TextureRegion(Texture texture, int width, int height) {
		this(texture, 0, 0, width, height);
	}

	public TextureRegion(Texture texture, int x, int y, int width, int height) {
		this.texture = texture;
		setRegion(x, y, width, height);
	}

	/** A rectangle relative to the given region. */
	public TextureRegion(TextureRegion region, int x, int y, int width, int height) {
		this(region.texture, region.regionX + x, region.regionY + y, width, height);
	}

	public void setRegion(int x, int y, int width, int height) {
		regionX = x;
		regionY = y;
		regionWidth = width;
		regionHeight = height;
		float texWidth = texture.getWidth(), texHeight = texture.getHeight();
		u = x / texWidth;
		v = y / texHeight;
		u2 = (x + width) / texWidth;
		v2 = (y + height) / texHeight;
	}

	public Texture getTexture() {
		return texture;
	}

	public int getRegionX() {
		return regionX;
	}

	public int getRegionY() {
		return regionY;
	}

	public int getRegionWidth() {
		return regionWidth;
	}

	public int getRegionHeight() {
		return regionHeight;
	}
}
