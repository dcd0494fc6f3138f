/*
 * Suspends this layer's whole act step, which is everything super.act would run, whenever the
 * world API reports a pause, and resumes on the first frame after unpausing.
 */
package com.cm.digger.view.gdx.components.world;

import com.cm.digger.api.ApiHolder;

import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.context.impl.annotations.Autowired;

/**
 * Checks if pause is turned on to stop acting.
 */
public class WorldLayerComponent extends AbstractComponent {
    @Autowired
    public ApiHolder apiHolder;


    @Override
    public void act(float delta) {
        if(apiHolder.getWorldApi().isPaused()){
            return;
        }
        super.act(delta);
    }
}
