/*
 * Detail panel for one award, showing its title, a centred description and the same locked-or-type
 * icon as the grid slot. Like the slot, it subscribes to upgrade API events in init and
 * unsubscribes in destroy. Showing an award's details marks that award as no longer new.
 */
package com.cm.digger.view.gdx.components.awards;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.awards.Award;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class AwardItemDetailsComponent extends ModelAwareComponent<Award> {

    @Autowired
    public ApiHolder apiHolder;

    @GdxLabel(skin = "digger", style = "digger-icons-30")
    public Label title;

    @GdxLabel(skin = "digger", style = "digger-icons-24")
    public Label description;

    @Autowired
    public Image icon;

    @Autowired("ui-game-awards>awardIconPlace")
    public Image iconBackground;

    @Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
    public NinePatchImage ninePathBg;

    @Override
    public void init() {
        super.init();
        apiHolder.getUpgradeApi().addEventConsumer(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        apiHolder.getUpgradeApi().removeEventConsumer(this);
    }

    @Override
    public void updateView() {

        super.updateView();

        Award award = getModel();
        title.setText(award.awardInfo.name);
        description.setText(award.awardInfo.description);
        // 1 centers the text
        description.setAlignment(1);
        // Clearing isNew here is what hides the "new" marker on the matching AwardItemComponent
        // when that slot next updates.
        award.isNew = false;

        // The icon rule matches AwardItemComponent: "awardLocked" for locked awards, otherwise the
        // award type's string.
        String iconName = award.isLocked ? "awardLocked" : award.awardInfo.type.toString();
        GdxHelper.setRegion(icon, gdxFactory.getTextureRegion("ui-game-awards>" + iconName));
    }

}
