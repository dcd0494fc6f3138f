// Stand-in for libGDX 0.9.6's scene2d.ui.tablelayout TableLayout: here only the holder of the skin a table uses
// to make labels for names it is given.
package com.badlogic.gdx.scenes.scene2d.ui.tablelayout;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class TableLayout {
	public Skin skin;
}
