/*
 * Base animation for pickups. It optionally plays an appearing effect, then shows an idle
 * animation, and plays a collecting effect when the unit is removed. With an appearing animation,
 * the idle starts only after the model's mob-creation delay, through showItemCallback scheduled on
 * the unit. Sparkling units reuse the same callback to play the idle once and reschedule it after
 * a random pause, which gives repeated sparkles. Subclasses configure behaviour through the
 * animation-name and sparkling fields.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.ClipTextureFactory;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public abstract class AbstractCollectibleUnitAnimationAdapter extends AbstractUnitAnimationAdapter {
    public static final String COLLECTED_BY_MONSTER_ANIMATION_ID = "_monsterCollect";

    public InfoApi infoApi;
    public RootInfo rootInfo;

    String unitAppearingAnimationName;
    String unitIdleAnimationName;
    String unitCollectingAnimationName;
    boolean isSparklingUnit = false;
    float minSparklingTime = 0.f;
    float maxSparklingTime = 0.f;

    /**
     * Scheduled on the unit both after the appearing effect and between sparkles; each call starts
     * the idle animation.
     */
    Callable.CP<Unit> showItemCallback = new Callable.CP<Unit>() {
        @Override
        public void call(Unit o) {
            showItem(o);
        }

        public void showItem(Unit o) {
            startIdleAnimation();
        }
    };


    @Override
    public void initAnimationAdapter(Unit unit, InfoApi infoApi, ApiHolder apiHolder, ClipFactory clipFactory, ClipTextureFactory clipTextureFactory, AbstractWorldComponent parentComponent, WorldLayerComponent animationLayer) {
        // Both fields are assigned before delegating, so they are already set when the superclass
        // initialization runs.
        this.infoApi = infoApi;
        rootInfo = infoApi.getInfo(RootInfo.class);
        super.initAnimationAdapter(unit, infoApi, apiHolder, clipFactory, clipTextureFactory, parentComponent, animationLayer);
    }


    @Override
    public void initUnitAnimation() {
        if (unitAppearingAnimationName != null) {
            parentComponent.playEffect(unit, animationSetName, unitAppearingAnimationName, animationLayer, true);
            unit.scheduleAfter(showItemCallback, rootInfo.modelSettings.mobCreateDelay);
        } else {
            startIdleAnimation();
        }
    }

    @Override
    public void removeUnit() {
        // Null or empty means no collecting effect. The monster-collect effect comes from the
        // shared gameTimeAnimations set rather than the unit's own set.
        if (unitCollectingAnimationName != null && !unitCollectingAnimationName.isEmpty()) {
            if (unitCollectingAnimationName.equals(COLLECTED_BY_MONSTER_ANIMATION_ID)) {
                parentComponent.playEffect(unit, "gameTimeAnimations", unitCollectingAnimationName, animationLayer, false);
            } else {
                parentComponent.playEffect(unit, animationSetName, unitCollectingAnimationName, animationLayer, false);
            }
        }


        super.removeUnit();
    }

    /**
     * Example: with min 2 and max 5, the idle plays once and then replays at a random unit time 2
     * to 5 seconds later, repeating indefinitely. Non-sparkling units loop the idle continuously
     * instead.
     */
    private void startIdleAnimation() {
        if (isSparklingUnit) {
            play(unitIdleAnimationName);
            unit.schedule(showItemCallback, unit, unit.getTime() + LangHelper.random(minSparklingTime, maxSparklingTime));
        } else {
            loop(unitIdleAnimationName);
        }
    }

}
