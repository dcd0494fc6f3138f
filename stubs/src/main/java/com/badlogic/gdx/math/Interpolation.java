// Stand-in for libGDX 0.9.6's Interpolation: maps an alpha in 0..1 to an interpolated alpha.
package com.badlogic.gdx.math;

public abstract class Interpolation {
	public abstract float apply(float a);
}
