// Stand-in for libGDX 0.9.6's scene2d Interpolator: maps the time fraction of an animation.
package com.badlogic.gdx.scenes.scene2d;

public interface Interpolator {
	float getInterpolation(float input);

	void finished();

	Interpolator copy();
}
