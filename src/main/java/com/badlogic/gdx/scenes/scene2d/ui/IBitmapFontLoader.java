/*
 * Contract for building a BitmapFont from a text argument, optionally with supplied font data.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public interface IBitmapFontLoader {
	public BitmapFont loadBitmapFont(String text);
	public BitmapFont loadBitmapFont(String text, BitmapFont.BitmapFontData data);
}
