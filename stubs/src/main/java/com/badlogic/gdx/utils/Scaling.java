// Stand-in for libGDX 0.9.6's Scaling: how an image is scaled into its bounds (stretch: fill them, ignoring aspect).
package com.badlogic.gdx.utils;

public enum Scaling {
	stretch
}
