/*
 * Orients and plays a unit's animations from its Orientation component, and keeps this adapter
 * aligned with the unit's bounds each frame. playOriented resets rotation and mirroring, derives a
 * new transform from the facing direction, applies the playback speed, and then loops or plays the
 * named animation. Rotation animations turn to face north or south. Other animations are only
 * mirrored for east.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Orientation;

import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;

public abstract class AbstractMovingUnitAnimationAdapter extends AbstractUnitAnimationAdapter {

    String currentAnimationName;
    boolean isSimetricMovementAnimation = true;

    public AbstractMovingUnitAnimationAdapter() {
    }

    /**
     * Does nothing when the unit or the player adapter is null. A unit without Orientation gets
     * the animation unrotated and unmirrored.
     */
    void playOriented(String animationName, PlayerGdxAdapter playerGdxAdapter, boolean isRotationAnimation, boolean isLooping, float speed) {
        if (unit != null && playerGdxAdapter != null) {
            Orientation orientation = unit.getComponent(Orientation.class);

            playerGdxAdapter.rotation = 0;
            playerGdxAdapter.scaleX = 1;
            if (orientation != null) {
                // Artwork faces west by default, so west needs no transform. Example: north
                // mirrors and rotates 90, south mirrors and rotates -90, and east only mirrors.
                if (isRotationAnimation) {
                    switch (orientation.dir) {
                        case N:
                            playerGdxAdapter.scaleX = -1;
                            playerGdxAdapter.rotation = 90;
                            break;
                        case S:
                            playerGdxAdapter.scaleX = -1;
                            playerGdxAdapter.rotation = -90;
                            break;
                        case W:
                            break;
                        case E:
                            playerGdxAdapter.scaleX = -1;
                            break;
                        default:
                            log.error("Wrong Dir value in AbstractMovingUnitAnimationAdapter");
                    }
                } else {
                    switch (orientation.dir) {
                        case W:
                            break;
                        case N:
                            break;
                        case E:
                            playerGdxAdapter.scaleX = -1;
                            break;
                        case S:
                            break;
                        default:
                            log.error("Wrong Dir value in AbstractMovingUnitAnimationAdapter()");
                    }
                }
            }
            // Speed is set before starting playback, so the new animation begins at that rate.
            playerGdxAdapter.speed().setValue(speed);
            if (isLooping) {
                playerGdxAdapter.loop(animationName);
            } else {
                playerGdxAdapter.play(animationName);
            }
        }
    }

    /**
     * Aligns this adapter itself to the unit's bounds after the superclass update.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (unit != null) {
            Bounds b = unit.getComponent(Bounds.class);
            if (b != null) {
                parentComponent.alignActorToUnitBounds(b, this);
            }
        }
    }


}
