package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;

/**
 * A horizontal bar filled from the left; only its style is read here, which skins name by
 * ProgressBarStyle.
 */
public class ProgressBar {

	public static class ProgressBarStyle {
		public NinePatch background;
		public NinePatch fill;

		public ProgressBarStyle() {
		}
	}
}
