// Stand-in for libGDX 0.9.6's scene2d.ui.utils ScissorStack: clip areas for drawing. Nothing is drawn here, so
// it only computes the area and keeps the stack; an empty area is refused.
package com.badlogic.gdx.scenes.scene2d.ui.utils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

public class ScissorStack {
	private static final ArrayList<Rectangle> scissors = new ArrayList<Rectangle>();

	/** The area in screen coordinates: moved by the batch transform's translation. */
	public static void calculateScissors(Camera camera, Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
		scissor.set(area.x + batchTransform.val[12], area.y + batchTransform.val[13], area.width, area.height);
	}

	public static boolean pushScissors(Rectangle scissor) {
		if (scissor.width < 1 || scissor.height < 1) return false;
		scissors.add(scissor);
		return true;
	}

	public static Rectangle popScissors() {
		return scissors.remove(scissors.size() - 1);
	}
}
