/*
 * Sets the background image of the two-handed controls to a texture region. The region key is
 * built from the current level's location name and from the side the controls sit on.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.Dir;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.context.impl.annotations.Autowired;

public class NavigationComponentBackgroundTwoSides extends AbstractComponent {

    @Autowired
    public GdxFactory gdxFactory;

    @Autowired
    public Image bgImage;

    @Autowired
    public ApiHolder apiHolder;

    /**
     * A world must be loaded, because the key reads the level's location. Dir.W selects the
     * left-hand region and any other direction selects the right-hand one. A null sideDirection
     * throws at equals.
     */
    public void initBg(Dir sideDirection) {
        String bgId = "ui-game-"
                + apiHolder.getWorldApi().getWorld().level.location.locationInfo.name+ "-rgb>"
                + ((sideDirection.equals(Dir.W)) ? "ControlTwoHandedLeft" : "ControlTwoHandedRight");

        bgImage.setRegion(gdxFactory.getTextureRegion(bgId));
    }
}
