// Stand-in for libGDX 0.9.6's TextureData: where a Texture's pixels and size come from.
package com.badlogic.gdx.graphics;

public interface TextureData {
	enum TextureDataType {
		Pixmap, Compressed
	}

	TextureDataType getType();

	boolean isPrepared();

	/** Loads the data, e.g. decodes the file, so that consumePixmap() can hand it out. */
	void prepare();

	Pixmap consumePixmap();

	/** Whether the caller of consumePixmap() must dispose the pixmap. */
	boolean disposePixmap();

	int getWidth();

	int getHeight();

	Pixmap.Format getFormat();

	boolean useMipMaps();

	boolean isManaged();
}
