/*
 * Overlays an ice effect on a moving unit while its movement is slowed by a freeze modifier.
 * setFreezingAnimationLayer creates the ice animation set from the shared gameTimeAnimations set
 * and clears the frozen flag. It also reads the unit's animation speed multiplier from the object
 * configuration. Speed-multiplier notifications then switch the overlay between the ice tile and
 * the ice-break animation. deFrost offers a manual way to end the frozen state. act keeps the
 * overlay aligned to the unit's bounds every frame.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.info.ObjectInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.events.DN;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.ClipTextureFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public abstract class AbstractFreezableUnitAnimationAdapter  extends AbstractMovingUnitAnimationAdapter {

    public InfoApi infoApi;

    protected PlayerGdxAdapter freezingAnimationSet;
    private WorldLayerComponent freezingAnimationLayer;

    /**
     * Tracks whether the ice tile is showing, so the break animation plays only after a real
     * freeze.
     */
    private boolean isFrozen = false;

    /**
     * Example: an ObjectInfo with animationMultiplier 1.5 gives 1.5. A missing entry or a value of
     * 0 or below gives 1.
     */
    float animationSpeedMultiplier;

    public AbstractFreezableUnitAnimationAdapter() {
    }

    @Override
    public void initAnimationAdapter(Unit unit, InfoApi infoApi, ApiHolder apiHolder, ClipFactory clipFactory, ClipTextureFactory clipTextureFactory, AbstractWorldComponent parentComponent, WorldLayerComponent animationLayer) {
        this.infoApi = infoApi;
        super.initAnimationAdapter(unit,infoApi,apiHolder,clipFactory,clipTextureFactory,parentComponent,animationLayer);
    }

    /**
     * Must run after initAnimationAdapter, since it needs parentComponent, infoApi and unit.
     */
    public void setFreezingAnimationLayer(WorldLayerComponent layer) {
        this.freezingAnimationLayer = layer;
        freezingAnimationSet = parentComponent.addAnimationSet("gameTimeAnimations", freezingAnimationLayer);
        isFrozen = false;
        RootInfo rootInfo = infoApi.getInfo(RootInfo.class);
        ObjectInfo objectInfo = infoApi.findEntity(rootInfo.objects, unit.getId());
        animationSpeedMultiplier = (objectInfo != null && objectInfo.animationMultiplier > 0) ? objectInfo.animationMultiplier : 1;
    }

    /**
     * Does nothing unless frozen. The flag is cleared even when the unit has no Bounds, in which
     * case no break animation is shown.
     */
    public void deFrost() {
        if (isFrozen) {
            isFrozen = false;

            Bounds b = unit.getComponent(Bounds.class);
            if (b != null) {
                parentComponent.alignActorToUnitBounds(b, freezingAnimationSet);
                freezingAnimationSet.play("_iceBreak");
            }
        }
    }

    @Override
    public void unitEvent(Unit u, UnitEvent e) {
        if (e.isNotificationEvent(DN.MOVE_SPEED_MULTIPLIER_CHANGED)) {
            Move move = u.getComponent(Move.class);

            String animationName = "";
            // The ice tile is replayed on every speed change while the freeze stays applied. The
            // break plays only on the transition out of a freeze.
            if (move.isSpeedModifierApplied(Move.SpeedModifierType.FREEZE)) {
                isFrozen = true;
                animationName = "_iceTile";
            }
            else if (!move.isSpeedModifierApplied(Move.SpeedModifierType.FREEZE) && isFrozen){
                isFrozen = false;
                animationName = "_iceBreak";
            }

            // An empty name means there was no freeze-state change, so nothing is played.
            if (!animationName.equals("")) {
                Bounds b = u.getComponent(Bounds.class);
                if (b != null) {
                    parentComponent.alignActorToUnitBounds(b, freezingAnimationSet);
                    freezingAnimationSet.play(animationName);
                }
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (unit != null) {
            Bounds b = unit.getComponent(Bounds.class);
            if (b != null) {
                parentComponent.alignActorToUnitBounds(b, freezingAnimationSet);
            }
        }
    }

    @Override
    public void destroyWorldResources() {
        if (freezingAnimationSet != null) {
            freezingAnimationSet.dispose();
            freezingAnimationSet = null;
        }
        super.destroyWorldResources();
    }

}
