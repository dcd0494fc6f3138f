// Stand-in for libGDX 0.9.6's Pixmap: a CPU image, origin top-left, RGBA8888 colours (0xRRGGBBAA); images are
// decoded with javax.imageio. Blending is one global setting for all pixmaps.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class Pixmap {
	public enum Format {
		Alpha, LuminanceAlpha, RGB565, RGBA4444, RGB888, RGBA8888;

		int toGdx2DFormat() {
			switch (this) {
			case Alpha:
				return Gdx2DPixmap.GDX2D_FORMAT_ALPHA;
			case LuminanceAlpha:
				return Gdx2DPixmap.GDX2D_FORMAT_LUMINANCE_ALPHA;
			case RGB565:
				return Gdx2DPixmap.GDX2D_FORMAT_RGB565;
			case RGBA4444:
				return Gdx2DPixmap.GDX2D_FORMAT_RGBA4444;
			case RGB888:
				return Gdx2DPixmap.GDX2D_FORMAT_RGB888;
			default:
				return Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
			}
		}
	}

	public enum Blending {
		None, SourceOver
	}

	private static Blending blending = Blending.SourceOver;

	private final Gdx2DPixmap pixmap;
	private int color;

	public Pixmap(int width, int height, Format format) {
		pixmap = new Gdx2DPixmap(width, height, format.toGdx2DFormat());
	}

	/** Shares the memory of the given raster. */
	public Pixmap(Gdx2DPixmap pixmap) {
		this.pixmap = pixmap;
	}

	/** Decodes a PNG or JPEG file; images with alpha become RGBA8888, others RGB888. */
	public Pixmap(FileHandle file) {
		BufferedImage image;
		try (InputStream in = file.read()) {
			image = ImageIO.read(in);
		} catch (IOException ex) {
			throw new GdxRuntimeException("Couldn't load file: " + file, ex);
		}
		if (image == null) throw new GdxRuntimeException("Couldn't decode file: " + file);
		boolean alpha = image.getColorModel().hasAlpha();
		int w = image.getWidth(), h = image.getHeight();
		pixmap = new Gdx2DPixmap(w, h, alpha ? Gdx2DPixmap.GDX2D_FORMAT_RGBA8888 : Gdx2DPixmap.GDX2D_FORMAT_RGB888);
		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x];
				pixmap.setPixel(x, y, (c << 8) | (c >>> 24));
			}
	}

	public static void setBlending(Blending blending) {
		Pixmap.blending = blending;
		Gdx2DPixmap.setBlend(blending == Blending.None ? 0 : 1);
	}

	public static Blending getBlending() {
		return blending;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setColor(Color color) {
		this.color = ((int) (255 * color.r) << 24) | ((int) (255 * color.g) << 16) | ((int) (255 * color.b) << 8)
			| (int) (255 * color.a);
	}

	/** Fills the whole pixmap with the colour, without blending. */
	public void fill() {
		pixmap.clear(color);
	}

	public void drawLine(int x, int y, int x2, int y2) {
		pixmap.drawLine(x, y, x2, y2, color);
	}

	public void fillRectangle(int x, int y, int width, int height) {
		pixmap.fillRect(x, y, width, height, color);
	}

	public void fillCircle(int x, int y, int radius) {
		pixmap.fillCircle(x, y, radius, color);
	}

	public void drawPixel(int x, int y, int color) {
		pixmap.setPixel(x, y, color);
	}

	public int getPixel(int x, int y) {
		return pixmap.getPixel(x, y);
	}

	public void drawPixmap(Pixmap pixmap, int x, int y) {
		drawPixmap(pixmap, x, y, 0, 0, pixmap.getWidth(), pixmap.getHeight());
	}

	/** Draws the source rectangle (srcx, srcy, srcWidth, srcHeight) of the pixmap at x, y. */
	public void drawPixmap(Pixmap pixmap, int x, int y, int srcx, int srcy, int srcWidth, int srcHeight) {
		this.pixmap.drawPixmap(pixmap.pixmap, srcx, srcy, srcWidth, srcHeight, x, y);
	}

	public int getWidth() {
		return pixmap.getWidth();
	}

	public int getHeight() {
		return pixmap.getHeight();
	}

	public Format getFormat() {
		switch (pixmap.getFormat()) {
		case Gdx2DPixmap.GDX2D_FORMAT_ALPHA:
			return Format.Alpha;
		case Gdx2DPixmap.GDX2D_FORMAT_LUMINANCE_ALPHA:
			return Format.LuminanceAlpha;
		case Gdx2DPixmap.GDX2D_FORMAT_RGB565:
			return Format.RGB565;
		case Gdx2DPixmap.GDX2D_FORMAT_RGBA4444:
			return Format.RGBA4444;
		case Gdx2DPixmap.GDX2D_FORMAT_RGB888:
			return Format.RGB888;
		default:
			return Format.RGBA8888;
		}
	}

	public int getGLFormat() {
		return pixmap.getGLFormat();
	}

	public int getGLInternalFormat() {
		return pixmap.getGLInternalFormat();
	}

	public int getGLType() {
		return pixmap.getGLType();
	}

	public ByteBuffer getPixels() {
		return pixmap.getPixels();
	}

	public void dispose() {
		pixmap.dispose();
	}
}
