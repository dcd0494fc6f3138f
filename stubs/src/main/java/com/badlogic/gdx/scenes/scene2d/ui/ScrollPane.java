// Stand-in for libGDX 0.9.6's scene2d.ui ScrollPane: here only the holder of ScrollPaneStyle.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;

public class ScrollPane {
	public static class ScrollPaneStyle {
		public NinePatch background, hScroll, hScrollKnob, vScroll, vScrollKnob;

		public ScrollPaneStyle() {
		}
	}
}
