// Stand-in for libGDX 0.9.6's ContactImpulse: impulses handed to ContactListener.postSolve (not read by the game).
package com.badlogic.gdx.physics.box2d;

public class ContactImpulse {
	ContactImpulse() {
	}
}
