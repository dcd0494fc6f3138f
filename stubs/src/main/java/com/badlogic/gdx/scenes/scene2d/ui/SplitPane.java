// Stand-in for libGDX 0.9.6's scene2d.ui SplitPane: here only the holder of SplitPaneStyle.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;

public class SplitPane {
	public static class SplitPaneStyle {
		public NinePatch handle;

		public SplitPaneStyle() {
		}
	}
}
