// Stand-in for libGDX 0.9.6's scene2d.ui ImageButton: a button showing an image. Its only public constructor is
// (ImageButtonStyle, String), which the project looks up by reflection.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ImageButton extends Button {
	private final Image image = new Image();

	public ImageButton(ImageButtonStyle style, String name) {
		super(style, name);
		image.setRegion(style.image);
		add(image);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public static class ImageButtonStyle extends ButtonStyle {
		public TextureRegion image;

		public ImageButtonStyle() {
		}
	}
}
