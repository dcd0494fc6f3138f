// Stand-in for libGDX 0.9.6's Manifold: contact points handed to ContactListener.preSolve (not read by the game).
package com.badlogic.gdx.physics.box2d;

public class Manifold {
	Manifold() {
	}
}
