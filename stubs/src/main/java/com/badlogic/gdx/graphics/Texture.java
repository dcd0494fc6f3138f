// Stand-in for libGDX 0.9.6's Texture: an image given by TextureData; upload to GL draws nothing here.
// The constructor calls the overridable load(data); the size is always the TextureData's.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Texture {
	public enum TextureFilter {
		Nearest(0x2600), Linear(0x2601), MipMap(0x2703), MipMapNearestNearest(0x2700), MipMapLinearNearest(0x2701),
		MipMapNearestLinear(0x2702), MipMapLinearLinear(0x2703);

		private final int glEnum;

		TextureFilter(int glEnum) {
			this.glEnum = glEnum;
		}

		public int getGLEnum() {
			return glEnum;
		}
	}

	public enum TextureWrap {
		ClampToEdge(0x812F), Repeat(0x2901);

		private final int glEnum;

		TextureWrap(int glEnum) {
			this.glEnum = glEnum;
		}

		public int getGLEnum() {
			return glEnum;
		}
	}

	/** Textures whose data can be reloaded, per application. */
	static final Map<Application, List<Texture>> managedTextures = new HashMap<Application, List<Texture>>();
	private static int lastHandle;

	TextureData data;
	int glHandle;
	TextureFilter minFilter = TextureFilter.Nearest;
	TextureFilter magFilter = TextureFilter.Nearest;
	TextureWrap uWrap = TextureWrap.ClampToEdge;
	TextureWrap vWrap = TextureWrap.ClampToEdge;

	public Texture(FileHandle file) {
		this(new PixmapTextureData(new Pixmap(file), null, false, false));
	}

	public Texture(Pixmap pixmap) {
		this(new PixmapTextureData(pixmap, null, false, false));
	}

	public Texture(int width, int height, Pixmap.Format format) {
		this(new PixmapTextureData(new Pixmap(width, height, format), null, false, true));
	}

	public Texture(TextureData data) {
		glHandle = ++lastHandle;
		load(data);
		if (data.isManaged()) {
			List<Texture> textures = managedTextures.get(Gdx.app);
			if (textures == null) managedTextures.put(Gdx.app, textures = new ArrayList<Texture>());
			textures.add(this);
		}
	}

	/** Takes the data and uploads its pixmap (prepares it first if needed). */
	public void load(TextureData data) {
		this.data = data;
		if (!data.isPrepared()) data.prepare();
		Pixmap pixmap = data.consumePixmap();
		bind();
		if (data.disposePixmap()) pixmap.dispose();
	}

	public void bind() {
		if (Gdx.gl != null) Gdx.gl.glBindTexture(GL10.GL_TEXTURE_2D, glHandle);
	}

	public void bind(int unit) {
		if (Gdx.gl != null) Gdx.gl.glActiveTexture(GL10.GL_TEXTURE0 + unit);
		bind();
	}

	/** Uploads the pixmap into the texture at x, y (GL only, the TextureData keeps its pixels). */
	public void draw(Pixmap pixmap, int x, int y) {
		bind();
	}

	public int getWidth() {
		return data.getWidth();
	}

	public int getHeight() {
		return data.getHeight();
	}

	public TextureData getTextureData() {
		return data;
	}

	public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}

	public void setWrap(TextureWrap u, TextureWrap v) {
		this.uWrap = u;
		this.vWrap = v;
	}

	public void dispose() {
		List<Texture> textures = managedTextures.get(Gdx.app);
		if (textures != null) textures.remove(this);
	}
}
