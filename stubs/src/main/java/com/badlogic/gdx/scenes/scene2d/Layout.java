// Stand-in for libGDX 0.9.6's scene2d Layout: widgets that size themselves and lay out their content lazily.
package com.badlogic.gdx.scenes.scene2d;

public interface Layout {
	void layout();

	void invalidate();

	void invalidateHierarchy();

	void validate();

	void pack();

	float getMinWidth();

	float getMinHeight();

	float getPrefWidth();

	float getPrefHeight();
}
