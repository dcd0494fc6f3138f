// Stand-in for libGDX 0.9.6's Gdx2DPixmap: the CPU raster behind Pixmap, kept here as RGBA8888 ints (0xRRGGBBAA)
// whatever the format; colours are RGBA8888. Drawing blends source-over unless blending is switched off (setBlend(0)).
package com.badlogic.gdx.graphics.g2d;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class Gdx2DPixmap {
	public static final int GDX2D_FORMAT_ALPHA = 1, GDX2D_FORMAT_LUMINANCE_ALPHA = 2, GDX2D_FORMAT_RGB888 = 3,
		GDX2D_FORMAT_RGBA8888 = 4, GDX2D_FORMAT_RGB565 = 5, GDX2D_FORMAT_RGBA4444 = 6;

	private static int blend = 1;

	private final int width, height, format;
	private final int[] pixels;

	public Gdx2DPixmap(int width, int height, int format) {
		this.width = width;
		this.height = height;
		this.format = format;
		pixels = new int[width * height];
	}

	public static Gdx2DPixmap newPixmap(int width, int height, int format) {
		return new Gdx2DPixmap(width, height, format);
	}

	/** 0 = overwrite, 1 = source-over; applies to all pixmaps. */
	public static void setBlend(int blend) {
		Gdx2DPixmap.blend = blend;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFormat() {
		return format;
	}

	private boolean opaque() {
		return format == GDX2D_FORMAT_RGB888 || format == GDX2D_FORMAT_RGB565;
	}

	public int getPixel(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) return 0;
		return pixels[y * width + x];
	}

	public void setPixel(int x, int y, int color) {
		if (x < 0 || y < 0 || x >= width || y >= height) return;
		if (opaque()) color |= 0xff;
		pixels[y * width + x] = color;
	}

	private void blendPixel(int x, int y, int color) {
		if (x < 0 || y < 0 || x >= width || y >= height) return;
		int i = y * width + x;
		pixels[i] = blend == 0 ? color : over(color, pixels[i]);
		if (opaque()) pixels[i] |= 0xff;
	}

	private static int over(int src, int dst) {
		int sa = src & 0xff;
		if (sa == 0xff) return src;
		if (sa == 0) return dst;
		int da = dst & 0xff;
		int outA = sa + da * (255 - sa) / 255;
		if (outA == 0) return 0;
		int result = outA;
		for (int shift = 8; shift <= 24; shift += 8) {
			int s = (src >>> shift) & 0xff, d = (dst >>> shift) & 0xff;
			result |= ((s * sa + d * da * (255 - sa) / 255) / outA) << shift;
		}
		return result;
	}

	/** Fills the whole pixmap with the colour, without blending. */
	public void clear(int color) {
		if (opaque()) color |= 0xff;
		java.util.Arrays.fill(pixels, color);
	}

	public void fillRect(int x, int y, int w, int h, int color) {
		for (int py = Math.max(y, 0); py < Math.min(y + h, height); py++)
			for (int px = Math.max(x, 0); px < Math.min(x + w, width); px++)
				blendPixel(px, py, color);
	}

	public void drawRect(int x, int y, int w, int h, int color) {
		drawLine(x, y, x + w - 1, y, color);
		drawLine(x, y + h - 1, x + w - 1, y + h - 1, color);
		drawLine(x, y + 1, x, y + h - 2, color);
		drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2, color);
	}

	/** Bresenham line including both end points. */
	public void drawLine(int x, int y, int x2, int y2, int color) {
		int dx = Math.abs(x2 - x), dy = -Math.abs(y2 - y), sx = x < x2 ? 1 : -1, sy = y < y2 ? 1 : -1, err = dx + dy;
		while (true) {
			blendPixel(x, y, color);
			if (x == x2 && y == y2) break;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y += sy;
			}
		}
	}

	public void fillCircle(int x, int y, int radius, int color) {
		for (int py = y - radius; py <= y + radius; py++)
			for (int px = x - radius; px <= x + radius; px++)
				if ((px - x) * (px - x) + (py - y) * (py - y) <= radius * radius) blendPixel(px, py, color);
	}

	/** Copies the source rectangle to dstX, dstY, blended per pixel. */
	public void drawPixmap(Gdx2DPixmap src, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY) {
		int[] copy = src == this ? pixels.clone() : src.pixels;
		for (int y = 0; y < srcHeight; y++) {
			int sy = srcY + y;
			if (sy < 0 || sy >= src.height) continue;
			for (int x = 0; x < srcWidth; x++) {
				int sx = srcX + x;
				if (sx < 0 || sx >= src.width) continue;
				blendPixel(dstX + x, dstY + y, copy[sy * src.width + sx]);
			}
		}
	}

	public ByteBuffer getPixels() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4);
		IntBuffer ints = buffer.asIntBuffer();
		ints.put(pixels);
		return buffer;
	}

	public int getGLFormat() {
		switch (format) {
		case GDX2D_FORMAT_ALPHA:
			return 0x1906;
		case GDX2D_FORMAT_LUMINANCE_ALPHA:
			return 0x190A;
		case GDX2D_FORMAT_RGB888:
		case GDX2D_FORMAT_RGB565:
			return 0x1907;
		default:
			return 0x1908;
		}
	}

	public int getGLInternalFormat() {
		return getGLFormat();
	}

	public int getGLType() {
		switch (format) {
		case GDX2D_FORMAT_RGB565:
			return 0x8363;
		case GDX2D_FORMAT_RGBA4444:
			return 0x8033;
		default:
			return 0x1401;
		}
	}

	public void dispose() {
	}
}
