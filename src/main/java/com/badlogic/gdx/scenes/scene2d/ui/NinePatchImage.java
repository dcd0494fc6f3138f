/*
 * Image subclass that only adds constructors taking a NinePatch; every constructor except the
 * no-argument one passes its arguments unchanged to the matching Image constructor.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.utils.Scaling;

public class NinePatchImage extends Image {
	public NinePatchImage(NinePatch patch, Scaling scaling, int align, String newname) {
		super(patch, scaling, align, newname);
	}

	public NinePatchImage(NinePatch patch, Scaling scaling, int align) {
		super(patch, scaling, align);
	}

	public NinePatchImage(NinePatch patch, Scaling scaling) {
		super(patch, scaling);
	}

	public NinePatchImage(NinePatch patch) {
		super(patch);
	}

	public NinePatchImage() {
	}
}
