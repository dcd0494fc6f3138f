/*
 * Shows one collection item slot. When no item has been collected it shows a hidden-item image;
 * otherwise it shows the item image chosen by the item's id. Under the image, a label shows
 * progress within the current level as "count/required", or a dummy label takes its place once the
 * requirement is met. A click on the image, or DPAD_CENTER/SPACE while focused, goes to the
 * listener that the enclosing collection card sets. layoutCreated must run before updateView,
 * because updateView uses the cached labelCell.
 */
package com.cm.digger.view.gdx.components.collections;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.collections.CollectionItem;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

/**
 * Provides component specific concrete view widget class for visualizing Collection item model data object.
 */
public class CollectionItemComponent extends ModelAwareComponent<CollectionItem> {
    @Autowired
    public ApiHolder apiHolder;

    /**
     * Item background image; clicking it notifies the click listener.
     */
    @Click
    @Autowired
    public Image background;

    /**
     * Passes click event handling to the listener
     */
    private ComponentClickListener<CollectionItemComponent> clickListener;

    @Autowired
    public GdxFactory gdxFactory;

    @Autowired
    public Label lblDummy;

    /**
     * Text number show number of collected.
     */
    @GdxLabel(skin = "digger", style = "digger-20-white-4f4505")
    public Label lblNum;

    /**
     * Cell for layouting string value.
     */
    protected Cell<Actor> labelCell;
    protected Table table;

    @Override
    public void updateView() {
        super.updateView();
        StringBuilder pathSb = new StringBuilder();
        final CollectionItem model = this.getModel();

        // A count below 1 (zero or negative) shows the hidden-item image, not the real item.
        if (model.numOfItems < 1) {
            pathSb.append("ui-game-collections>hiddenItem");
        } else {
            pathSb.append("ui-game-collections-items>item");
            // The item id is written straight into the builder after the "item" prefix.
            model.getId(pathSb);
        }

        GdxHelper.setRegion(background, gdxFactory.getTextureRegion(pathSb.toString()));

        // Both values come from the collection API, which works them out from the item's total
        // count. For example, 3 within the level and 5 required gives the label "3/5".
        int numOfItems = apiHolder.getCollectionApi().getItemNumWithinTheLevel(model.numOfItems);
        int nextLevelItemsNum = apiHolder.getCollectionApi().getItemNumRequiredForNextLevel(model.numOfItems);

        // Once the count within the level reaches or passes the requirement, the counter is hidden
        // by putting the dummy label in its cell.
        if (numOfItems >= nextLevelItemsNum) {
            // The cell's widget is swapped rather than removed, so the label slot keeps its place
            // in the layout.
            labelCell.setWidget(lblDummy);
        } else {
            this.labelCell.setWidget(lblNum);
            lblNum.setText(String.format("%d/%d", numOfItems, nextLevelItemsNum));
        }

        // The enclosing table is invalidated so that the new image region and the swapped label
        // are laid out again.
        GdxHelper.findParent(Table.class, background).invalidate();
    }

    @Override
    public void layoutCreated(Object target) {
        super.layoutCreated(target);
        // The cell and parent table of the count label are cached once the layout exists;
        // updateView relies on labelCell.
        this.labelCell = GdxHelper.getCell(this.lblNum);
        this.table = GdxHelper.findParent(Table.class, lblNum);
    }

    /**
     * Set the components click listener objects for mouse and track screen touch events.
     *
     * @param listener fires whenever a component is clicked.
     */
    public void setCollectionComponentClickListener(ComponentClickListener<CollectionItemComponent> listener) {
        this.clickListener = listener;
    }

    /**
     * Click on the item image. Passes click event delegation to the clickListener object to handle click action.
     */
    public void backgroundClick() {
        // A listener must be set before the first click, because it is called without a null
        // check; the coordinates are passed as 0, 0.
        clickListener.componentClick(this, 0, 0);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The focus cursor is drawn only while this item has keyboard focus and the stage is an
        // AbstractScreen.
        if (getStage().getKeyboardFocus() == this && getStage() instanceof AbstractScreen) {
            ((AbstractScreen) getStage()).positionCursor(
                    batch.getTransformMatrix(),
                    this,
                    focusDispatcher.getCursorDrawRule());
        }
    }

    @Override
    public FocusableControl getDefaultFocusableControl(boolean b) {
        return this;
    }

    @Override
    public void transferFocusToMyself(FocusableControl source, int moveDirection, boolean causedByKeyboard) {
        // Focus is taken only when the item is on a screen stage; it then becomes both the
        // keyboard focus and the last focused control.
        ScreenStage screenStage = getScreenStage();
        if (screenStage != null) {
            stage.setKeyboardFocus(this);
            screenStage.setLastFocusedControl(this);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean result;
        switch (keycode) {
            case Input.Keys.DPAD_CENTER:
            case Input.Keys.SPACE:
                result = true;
                FocusableControl lastFocusedControl = getLastFocusedControl();

                // With no control focused yet, the default one (this item) is made last focused
                // and given focus. If it then reads back as this item, the same key press also
                // clicks it.
                if (lastFocusedControl == null) {
                    setLastFocusedControl(getDefaultFocusableControl(true));
                    lastFocusedControl = getLastFocusedControl();
                    if (lastFocusedControl != null) {
                        lastFocusedControl.transferFocusToMyself(null, 0, true);
                    }
                }

                // A click happens only when this item is the last focused control. Any other case
                // falls through to the default handling, whose result replaces the true set above.
                if (lastFocusedControl == this) {
                    backgroundClick();
                    break;
                }
                // not focused on this item: fall through to default handling

            default:
                result = super.keyDown(keycode);
                break;

        }

        return result;
    }
}
