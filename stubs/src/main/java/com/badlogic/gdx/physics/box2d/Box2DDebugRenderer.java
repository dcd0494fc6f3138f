// Stand-in for libGDX 0.9.6's Box2DDebugRenderer: draws a physics world for debugging (never created by the game).
package com.badlogic.gdx.physics.box2d;

public class Box2DDebugRenderer {
}
