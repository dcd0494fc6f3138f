// Stand-in for libGDX 0.9.6's Filter: collision filtering bits of a fixture.
package com.badlogic.gdx.physics.box2d;

public class Filter {
	public short categoryBits = 0x0001;
	public short maskBits = -1;
	public short groupIndex = 0;
}
