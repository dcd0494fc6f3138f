/*
 * One award slot in the awards grid. It shows the award's icon or a locked icon, a "new" marker,
 * and a background that switches between selected and normal. It subscribes to upgrade API events
 * in init and unsubscribes in destroy, and updateView refreshes it from the linked Award. When it
 * holds keyboard focus on an AbstractScreen, it asks the screen to place the focus cursor over
 * itself.
 */
package com.cm.digger.view.gdx.components.awards;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.awards.Award;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class AwardItemComponent extends ModelAwareComponent<Award> {

    @Autowired
    public Image background;

    @Autowired
    public Image icon;

    @Autowired
    public GdxFactory gdxFactory;

    @Autowired("ui-game-awards>newIndicator")
    public Image newIndicator;

    @Autowired
    public ApiHolder apiHolder;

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
        // Locked awards use the "awardLocked" region; otherwise the award type's string forms the
        // region name under "ui-game-awards>".
        String iconName = award.isLocked ? "awardLocked" : award.awardInfo.type.toString();
        GdxHelper.setRegion(icon, gdxFactory.getTextureRegion("ui-game-awards>" + iconName));

        // AwardItemDetailsComponent clears isNew, so the marker disappears the next time this slot
        // updates.
        newIndicator.visible = award.isNew;

    }

    public void select(boolean select) {
        TextureRegion bgRegion = gdxFactory.getTextureRegion("ui-game-awards>" + (select ?
                "btnAwardSelected" : "btnAward"));
        GdxHelper.setRegion(background, bgRegion);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        // The cursor is positioned after super.draw, and only while this slot has keyboard focus
        // on an AbstractScreen.
        if (getStage().getKeyboardFocus() == this && getStage() instanceof AbstractScreen) {
            ((AbstractScreen) getStage()).positionCursor(batch.getTransformMatrix(),
                    this, getFocusDispatcher().getCursorDrawRule());
        }
    }

    @Override
    public void transferFocusToMyself(FocusableControl focusFromControl, int direction, boolean focusTraversal) {
        ScreenStage screenStage = getScreenStage();

        // Focus is taken only when the slot is attached to a ScreenStage, which also records the
        // slot as its last focused control.
        if (screenStage != null) {
            stage.setKeyboardFocus(this);
            screenStage.setLastFocusedControl(this);
        }
    }


    @Override
    public FocusableControl getDefaultFocusableControl(boolean direct) {
        return this;
    }
}
