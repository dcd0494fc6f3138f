/*
 * Runs the daily bonus screen in two phases, picking a bag and then collecting the reward. Each
 * show reads the DailyBonus from the API, moves the highlight frame and icon to the current day,
 * and puts three pooled players looping a shake clip into the bag buttons, with the reward
 * elements hidden. The first bag click plays a hit clip on that bag, stops the other two and calls
 * showBonusReward. That method shows the money amount or collection item over the chosen bag and
 * tells the API a bonus was selected. Clicking the reward or an arrow, or pressing space or
 * center, then reports collection and leaves through onBack.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.dailybonus.DailyBonus;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.animation.v2.Clip;
import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.pool.PoolManager;

public class DailyBonusScreen extends AbstractScreen {

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public ClipFactory clipFactory;

    @Autowired
    public PoolManager poolManager;

    @Click(method = "collectPrice")
    @Autowired
    public Image bonusImg;

    @Autowired("ui-game-daily-bonus>textPickBag")
    public Image pickText;

    @Autowired("ui-game-daily-bonus>textCollect")
    public Image collectText;

    @Click(method = "collectPrice")
    @Autowired("ui-game-daily-bonus>collectArrowR")
    public Image arrowImgLeft;

    @Click(method = "collectPrice")
    @Autowired("ui-game-daily-bonus>collectArrowL")
    public Image arrowImgRight;

    @GdxLabel(skin = "digger", style = "digger-20-white-4f4505", text = "Day 1")
    public Label day1lbl;

    @GdxLabel(skin = "digger", style = "digger-20-white-4f4505", text = "Day 2")
    public Label day2lbl;

    @GdxLabel(skin = "digger", style = "digger-20-white-4f4505", text = "Day 3")
    public Label day3lbl;

    @GdxLabel(skin = "digger", style = "digger-20-white-4f4505", text = "Day 4")
    public Label day4lbl;

    @GdxLabel(skin = "digger", style = "digger-20-white-4f4505", text = "Day 5...")
    public Label day5lbl;

    @GdxLabel(skin = "digger", style = "digger-20-white-4f4505")
    public Label moneyLbl;

    @Autowired("ui-game-daily-bonus>currentDayWindow")
    public Image dbFrame;

    @Autowired("ui-game-daily-bonus>day1Award")
    public Image day1;

    @Autowired("ui-game-daily-bonus>day2Award")
    public Image day2;

    @Autowired("ui-game-daily-bonus>day3Award")
    public Image day3;

    @Autowired("ui-game-daily-bonus>day4Award")
    public Image day4;

    @Autowired("ui-game-daily-bonus>day5Award")
    public Image day5;

    @Click
    @GdxButton(skin = "digger")
    public ButtonExFocusing bag1Button;

    @Click
    @GdxButton(skin = "digger")
    public ButtonExFocusing bag2Button;

    @Click
    @GdxButton(skin = "digger")
    public ButtonExFocusing bag3Button;

    @Autowired("ui-game-daily-bonus>currentDayHighlight")
    public Image dbFrameHighlight;
    /**
     * Padding for the highlight frame cell: entries 0 to 3 are left pads for days 1 to 4, and
     * entry 4 is the right pad used for day 5, e.g. dayNum 3 gives padLeft(160).
     */
    private int[] highlightOffsets = new int[]{-37, 57, 160, 274, -10};

    @Autowired("ui-game-common-rgb>commonScreenBg")
    public Image bgImage;

    /**
     * Loaded in showInternal; the bag click handlers read it, so they rely on a show having
     * happened first.
     */
    private Clip.Set clips;
    public PlayerGdxAdapter bag1;
    public PlayerGdxAdapter bag2;
    public PlayerGdxAdapter bag3;
    /**
     * Fetched again on every show; showBonusReward reads givenMoneyBonus and givenCollectionItem
     * from it.
     */
    private DailyBonus dailyBonus;

    /**
     * Stays null until layoutCreated runs; showInternal skips the icon highlighting while it is
     * null.
     */
    private Image[] dayIconsHighlighted = null;

    @Override
    public void layoutCreated(Object bean) {
        super.layoutCreated(bean);

        // Order matches dayNum - 1, so index 0 is day 1 and index 4 is day 5.
        dayIconsHighlighted = new Image[]{day1, day2, day3, day4, day5};
    }

    /**
     * Chains the three bag buttons so each one points to its neighbours; bag1 and bag3 have null
     * at the open ends of the chain.
     */
    private void initBagFocusDispatchers() {
        bag1Button.initFocusDispatcher(ANGLE_TOP_LEFT, null, null,
                bag2Button, null, null, null);
        bag2Button.initFocusDispatcher(ANGLE_TOP_LEFT, null, bag1Button,
                bag3Button, null, null, null);
        bag3Button.initFocusDispatcher(ANGLE_TOP_LEFT, null, bag2Button, null, null, null, null);
    }

    @Override
    public FocusableControl getDefaultTopLevelFocusingControl(boolean forwards) {
        // Focus lands on bag1 only while moving forwards and before the reward is revealed. Once
        // bonusImg is visible this returns null, so no bag can be focused again.
        if (forwards && !bonusImg.visible) {
            initBagFocusDispatchers();
            return bag1Button;
        }
        return null;
    }

    @Override
    public void showInternal() {
        super.showInternal();

        // position the current day highlight
        dailyBonus = apiHolder.getDailyBonusApi().getDailyBonus();
        Cell<Actor> frameCell = GdxHelper.getCell(dbFrameHighlight);
        // Day 5 anchors the frame to the right and days 1 to 4 anchor it to the left. A dayNum
        // outside 1 to 5 would throw ArrayIndexOutOfBoundsException here or at the icon lookup
        // below.
        if (dailyBonus.dayNum == 5) {
            frameCell.align(Integer.valueOf(16)); // right
            frameCell.padRight(highlightOffsets[4]);
        } else {
            frameCell.align(Integer.valueOf(8)); // left
            frameCell.padLeft(highlightOffsets[dailyBonus.dayNum - 1]);
        }
        // Invalidating the parent table makes the new alignment and padding apply on its next
        // layout pass.
        GdxHelper.findParent(Table.class, dbFrameHighlight).invalidate();

        // highlight the proper day
        if (dayIconsHighlighted != null) {
            for (int i = 0; i < dayIconsHighlighted.length; i++) {
                // Hides every day icon first, so only the current day's icon ends up visible.
                dayIconsHighlighted[i].visible = false;
            }
            dayIconsHighlighted[dailyBonus.dayNum - 1].visible = true;
        }

        // prepare bag animations
        clips = clipFactory.call("daily_bonus");
        bag1 = poolManager.get(PlayerGdxAdapter.class);
        bag1.loop(clips.get("_misteryBagShake"));
        bag1Button.add(bag1);
        bag1Button.size(60, 80);

        bag2 = poolManager.get(PlayerGdxAdapter.class);
        bag2.loop(clips.get("_misteryBagShake"));
        bag2Button.add(bag2);
        bag2Button.size(60, 80);

        bag3 = poolManager.get(PlayerGdxAdapter.class);
        bag3.loop(clips.get("_misteryBagShake"));
        bag3Button.add(bag3);
        bag3Button.size(60, 80);

        // hide reward elements
        Image collectText = this.collectText;
        Image arrowImgLeft = this.arrowImgLeft;
        Image arrowImgRight = this.arrowImgRight;
        Label valueLbl = moneyLbl;
        // Returns to the picking phase. pickText being visible is the flag that lets a bag click
        // through.
        bonusImg.visible = false;
        valueLbl.visible = false;
        arrowImgRight.visible = false;
        arrowImgLeft.visible = false;
        collectText.visible = false;
        pickText.visible = true;
    }

    private void showBonusReward(int selectedBonusIdx) {

        // show reward elements
        Image collectText = this.collectText;
        Image arrowImgLeft = this.arrowImgLeft;
        Image arrowImgRight = this.arrowImgRight;
        Image bonusImg = this.bonusImg;
        bonusImg.visible = true;
        arrowImgRight.visible = true;
        arrowImgLeft.visible = true;
        collectText.visible = true;

        // place the reward above the selected bag
        Cell<Actor> cell =
                GdxHelper.getCell(GdxHelper.findParent(Table.class, moneyLbl));
        // Clears both pads first, because the cell keeps the padding from the previous reveal.
        // Index 1 pads right by 150, index 2 pads left by 70 and index 3 pads left by 290. Any
        // other index leaves both pads at zero.
        cell.padLeft(0);
        cell.padRight(0);
        switch (selectedBonusIdx) {
            case 1:
                cell.padRight(150);
                break;
            case 2:
                cell.padLeft(70);
                break;
            case 3:
                cell.padLeft(290);
                break;
        }

        // clean focus
        setKeyboardFocus(null);
        setLastFocusedControl(null);

        // A positive money bonus shows the amount and the gold icon. Otherwise the image becomes
        // the collection item, whose texture name is the item prefix followed by whatever getId
        // appends, and the money label stays hidden.
        if (dailyBonus.givenMoneyBonus > 0) {
            Label valueLbl = moneyLbl;
            valueLbl.setText(String.valueOf(dailyBonus.givenMoneyBonus));
            valueLbl.visible = true;
            bonusImg.setRegion(gdxFactory.getTextureRegion(
                    "ui-game-daily-bonus>goldIcon"));
        } else {
            //noinspection ConstantConditions
            assert dailyBonus.givenCollectionItem != null;
            StringBuilder tmpStringBuilder = new StringBuilder();
            tmpStringBuilder.append("ui-game-collections-items>item");
            dailyBonus.givenCollectionItem.getId(tmpStringBuilder);
            bonusImg.setRegion(gdxFactory.getTextureRegion(tmpStringBuilder.toString()));
        }

        Image arrowImgLeft1 = this.arrowImgLeft;
        Image arrowImgRight1 = this.arrowImgRight;
        Image bonusImg1 = this.bonusImg;
        // These images only become touchable here, so their @Click collectPrice handlers can fire
        // only after the reveal.
        bonusImg1.touchable = true;
        arrowImgRight1.touchable = true;
        arrowImgLeft1.touchable = true;
        GdxHelper.findParent(Table.class, bonusImg1).invalidate();

        // wiggle the arrows
        arrowImgLeft.action(Forever.$(Sequence.$(
                MoveBy.$(5, 0, 0.4f),
                MoveBy.$(-5, 0, 0.3f)
        )));
        arrowImgRight.action(Forever.$(Sequence.$(
                MoveBy.$(-5, 0, 0.4f),
                MoveBy.$(5, 0, 0.3f)
        )));

        // inform API
        apiHolder.getDailyBonusApi().onDailyBonusSelected();
    }

    /**
     * Because pickText is hidden at once, only the first bag click takes effect. The chosen bag
     * plays the hit clip through playAndDispose and the other two are stopped.
     */
    public void bag1ButtonClick() {
        if (pickText.visible) {
            pickText.visible = false;
            bag1.playAndDispose(clips.get("_bagHit"));
            bag2.stop();
            bag3.stop();
            showBonusReward(1);
        }
    }

    public void bag2ButtonClick() {
        if (pickText.visible) {
            pickText.visible = false;
            bag1.stop();
            bag2.playAndDispose(clips.get("_bagHit"));
            bag3.stop();
            showBonusReward(2);
        }
    }

    public void bag3ButtonClick() {
        if (pickText.visible) {
            pickText.visible = false;
            bag1.stop();
            bag2.stop();
            bag3.playAndDispose(clips.get("_bagHit"));
            showBonusReward(3);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // Space or center collects only once collectText is visible after the reveal; every other
        // key, or these keys during picking, goes to the superclass.
        if (collectText.visible &&
                (keycode == Input.Keys.SPACE || keycode == Input.Keys.DPAD_CENTER)) {
            collectPrice();
            return true;
        }
        return super.keyDown(keycode);
    }

    public void collectPrice() {
        apiHolder.getDailyBonusApi().dailyBonusCollected();
        onBack();
    }
}
