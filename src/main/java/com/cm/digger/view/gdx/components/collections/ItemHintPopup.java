/*
 * Fills a hint popup for a collection item when it is linked to a model: the image shows the
 * character of the collection's location, and the closing label names the game mode.
 */
package com.cm.digger.view.gdx.components.collections;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.collections.CollectionItem;
import com.cm.digger.model.world.PlayMode;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

/**
 * Provides concrete view widget class for visualizing CollectionItem model data.
 */
public class ItemHintPopup extends ModelAwareComponent<CollectionItem> {
    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public GdxFactory gdxFactory;

    @Autowired
    public Image locationImage;

    @Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
    public NinePatchImage ninePathBg;

    @GdxLabel(skin = "digger", style = "digger-icons-30", text = "Explore chapter:")
    public Label textStart;

    @GdxLabel(skin = "digger", style = "digger-icons-30", text = "in XXX mode")
    public Label textEnd;

    @Override
    public void link(CollectionItem targetModel) {
        super.link(targetModel);
        // The region name is built from the location name plus "Character", using the location
        // index of the item's parent collection.
        String path = "ui-game-chapter_select>" + apiHolder.getLevelApi().getLocation(targetModel.collection.collectionInfo.locationIndex).locationInfo.name + "Character";
        locationImage.setRegion(gdxFactory.getTextureRegion(path));

        // Any play mode other than ARCADE is shown as "Survival". The result replaces the closing
        // label's placeholder text, for example "in Arcade mode".
        String text = targetModel.collection.collectionInfo.gameMode.equals(PlayMode.ARCADE) ? "Arcade" : "Survival";
        textEnd.setText(String.format("in %s mode", text));
    }
}
