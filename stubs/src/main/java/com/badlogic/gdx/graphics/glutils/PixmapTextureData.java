// Stand-in for libGDX 0.9.6's PixmapTextureData: TextureData of an existing Pixmap.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;

public class PixmapTextureData implements TextureData {
	final Pixmap pixmap;
	final Pixmap.Format format;
	final boolean useMipMaps;
	final boolean disposePixmap;

	/** A null format means the pixmap's own. */
	public PixmapTextureData(Pixmap pixmap, Pixmap.Format format, boolean useMipMaps, boolean disposePixmap) {
		this.pixmap = pixmap;
		this.format = format == null ? pixmap.getFormat() : format;
		this.useMipMaps = useMipMaps;
		this.disposePixmap = disposePixmap;
	}

	public TextureDataType getType() {
		return TextureDataType.Pixmap;
	}

	public boolean isPrepared() {
		return true;
	}

	public void prepare() {
	}

	public Pixmap consumePixmap() {
		return pixmap;
	}

	public boolean disposePixmap() {
		return disposePixmap;
	}

	public int getWidth() {
		return pixmap.getWidth();
	}

	public int getHeight() {
		return pixmap.getHeight();
	}

	public Pixmap.Format getFormat() {
		return format;
	}

	public boolean useMipMaps() {
		return useMipMaps;
	}

	public boolean isManaged() {
		return false;
	}
}
