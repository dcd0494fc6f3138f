/*
 * Adds a dust effect for digging units on a separate layer, on top of the freeze and movement
 * handling inherited from the superclass. The dust set comes from the shared gameTimeAnimations
 * set and is created in setDiggingAnimationLayer. That method uses parentComponent, so it needs
 * the adapter initialized first. Digging-state notifications start or stop a looping dust
 * animation oriented by the unit's facing. act keeps the dust aligned to the unit's bounds, nudged
 * 2 units forward. The dust set is stopped when the unit is destroyed and disposed with the world
 * resources.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public abstract class AbstractDiggingUnitAnimationAdapter extends AbstractFreezableUnitAnimationAdapter {
    WorldLayerComponent diggingAnimationLayer;
    private PlayerGdxAdapter diggingAnimationSet;

    private static final String VERTICAL_EFFECT = "_dustVertical";
    private static final String HORIZONTAL_EFFECT = "_dustHorizontal";

    public AbstractDiggingUnitAnimationAdapter() {
    }

    public void setDiggingAnimationLayer(WorldLayerComponent layer) {
        this.diggingAnimationLayer = layer;
        diggingAnimationSet = parentComponent.addAnimationSet("gameTimeAnimations", diggingAnimationLayer);
    }

    @Override
    public void unitEvent(Unit u, UnitEvent e) {
        super.unitEvent(u, e);
        // Reacts only when the digging flag flips. Moving while the flag stays the same does not
        // restart the dust.
        if (e.isNotificationEvent(DN.MOVE_DIGGING_CHANGED)) {
            if (u.getComponent(Move.class).digging) {
                Orientation orientation = u.getComponent(Orientation.class);

                String animationName;

                // Resets the transform so a rotation or mirror from the previous direction does
                // not carry over.
                diggingAnimationSet.rotation = 0;
                diggingAnimationSet.scaleX = 1;
                // North and south share the horizontal dust, with south rotated 180 degrees. West
                // and east share the vertical dust, with west mirrored.
                switch (orientation.dir) {
                    case N:
                        animationName = HORIZONTAL_EFFECT;
                        break;
                    case S:
                        animationName = HORIZONTAL_EFFECT;
                        diggingAnimationSet.rotation = 180;
                        break;
                    case W:
                        animationName = VERTICAL_EFFECT;
                        diggingAnimationSet.scaleX = -1;
                        break;
                    case E:
                        animationName = VERTICAL_EFFECT;
                        break;
                    default:
                        animationName = VERTICAL_EFFECT;
                        log.error("Wrong Dir value in AbstractMovingUnitAnimationAdapter");
                }
                diggingAnimationSet.loop(animationName);
            } else {
                diggingAnimationSet.stop();
            }
        }

        if (e.is(DestroyEvent.class)) {
            if (diggingAnimationSet != null) {
                diggingAnimationSet.stop();
            }
        }

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs after super.act, so the dust is repositioned after the unit's own sprite each
        // frame.
        if (unit != null) {
            Bounds b = unit.getComponent(Bounds.class);
            if (b != null) {
                parentComponent.alignActorToUnitBounds(b, diggingAnimationSet);
                Orientation orientation = unit.getComponent(Orientation.class);
                if (orientation != null) {
                    // Pushes the dust 2 units toward the facing side. For example, facing W the
                    // dust sits 2 units left of the aligned position.
                    switch (orientation.dir) {
                        case N:
                            diggingAnimationSet.y += 2;
                            break;
                        case S:
                            diggingAnimationSet.y -= 2;
                            break;
                        case W:
                            diggingAnimationSet.x -= 2;
                            break;
                        case E:
                            diggingAnimationSet.x += 2;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Nulls the set after disposing it, so a repeated call or a later DestroyEvent skips it.
     */
    @Override
    public void destroyWorldResources() {
        if (diggingAnimationSet != null) {
            diggingAnimationSet.dispose();
            diggingAnimationSet = null;
        }
        super.destroyWorldResources();
    }

}
