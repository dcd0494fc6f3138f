// Stand-in for libGDX 0.9.6's scene2d Layout: widgets that size themselves and lay out their content lazily.
package com.badlogic.gdx.scenes.scene2d;

public interface Layout {
	void layout();

	void invalidate();

	void invalidateHierarchy();

	void validate();

	void pack();

	default float getMinWidth() {
		return getPrefWidth();
	}

	default float getMinHeight() {
		return getPrefHeight();
	}

	default float getPrefWidth() {
		return 0;
	}

	default float getPrefHeight() {
		return 0;
	}
}
