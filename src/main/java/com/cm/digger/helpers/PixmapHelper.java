/*
 * Builds new RGBA8888 pixmaps by copying pixels one at a time, to rotate, mirror or clone an
 * image, and moves pixels between textures and pixmaps. Each copy method saves the global Pixmap
 * blending, switches it to None so that drawPixel writes the source colour and alpha exactly
 * instead of mixing them with the blank target, and restores it before returning. Every returned
 * pixmap or texture is a new object that the caller owns and must dispose.
 */
package com.cm.digger.helpers;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PixmapHelper {

    public static Pixmap rotatePixmapClockwise(Pixmap pixmap) {
        Pixmap.Blending blending = Pixmap.getBlending();
        Pixmap.setBlending(Pixmap.Blending.None);
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();

        // The target swaps dimensions: an image w wide and h tall becomes h wide and w tall.
        Pixmap rotatedPixmap = new Pixmap(h, w, Pixmap.Format.RGBA8888);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Source (x, y) lands at (h-1-y, x); with w=3 and h=2, (0,0) goes to (1,0) and
                // (2,1) goes to (0,2).
                rotatedPixmap.drawPixel(h - y - 1, x, pixmap.getPixel(x, y));
            }
        }

        Pixmap.setBlending(blending);
        return rotatedPixmap;
    }

    public static Pixmap flipPixmapX(Pixmap pixmap) {
        Pixmap.Blending blending = Pixmap.getBlending();
        Pixmap.setBlending(Pixmap.Blending.None);
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();

        Pixmap rotatedPixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Row y takes row h-1-y, so top and bottom swap; with h=4, row 0 reads row 3.
                rotatedPixmap.drawPixel(x, y, pixmap.getPixel(x, h - 1 - y));
            }
        }

        Pixmap.setBlending(blending);
        return rotatedPixmap;
    }

    public static Pixmap flipPixmapY(Pixmap pixmap) {
        Pixmap.Blending blending = Pixmap.getBlending();
        Pixmap.setBlending(Pixmap.Blending.None);
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();

        Pixmap rotatedPixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Column x takes column w-1-x, so left and right swap; with w=5, column 0 reads
                // column 4.
                rotatedPixmap.drawPixel(x, y, pixmap.getPixel(w - 1 - x, y));
            }
        }

        Pixmap.setBlending(blending);
        return rotatedPixmap;
    }

    public static Pixmap clonePixmap(Pixmap pixmap) {
        Pixmap.Blending blending = Pixmap.getBlending();
        Pixmap.setBlending(Pixmap.Blending.None);
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();

        Pixmap clonedPixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                clonedPixmap.drawPixel(x, y, pixmap.getPixel(x, y));
            }
        }

        Pixmap.setBlending(blending);
        return clonedPixmap;
    }

    public static Pixmap getPixmapFromTextureRegion(Texture tr, int tx, int ty, int tw, int th) {
        TextureData textureData = tr.getTextureData();
        // consumePixmap needs prepared data, so it is prepared here first if it is not already.
        if (!textureData.isPrepared()) {
            textureData.prepare();
        }
        Pixmap pixmap = textureData.consumePixmap();

        Pixmap pixmapNew = new Pixmap(tw, th, Pixmap.Format.RGBA8888);
        // Copies the tw by th rectangle at (tx, ty) in the texture's pixels to the origin of the
        // new pixmap.
        pixmapNew.drawPixmap(pixmap, 0, 0, tx, ty, tw, th);
        // The source pixmap is disposed only when the texture data reports that the caller owns
        // it.
        if (textureData.disposePixmap()) {
            pixmap.dispose();
        }

        return pixmapNew;
    }

    public static Pixmap getPixmapFromTextureRegion(TextureRegion tr) {
        return getPixmapFromTextureRegion(tr.getTexture(), tr.getRegionX(), tr.getRegionY(), tr.getRegionWidth(), tr.getRegionHeight());
    }

    public static TextureRegion getTextureRegionForPixmap(Pixmap pixmap, int w, int h) {
        Texture texture = new Texture(w, h, Pixmap.Format.RGBA8888);
        texture.draw(pixmap, 0, 0);
        // The region covers only the pixmap's own width and height, which can be smaller than the
        // w by h texture.
        return new TextureRegion(texture, 0, 0, pixmap.getWidth(), pixmap.getHeight());
    }
}
