/*
 * Asks the player whether to continue a level for a price, with Yes and No buttons whose clicks
 * are forwarded to listeners supplied by the owner. The owner sets both listeners and the price
 * before showing it, and the price label reads 500 until setContinuePrice replaces it. Focus moves
 * between the two buttons, and No takes the default focus when up or down is pressed.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.world.World;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class ContinueLevelPopup extends ModelAwareComponent<World> {

	@Info
	public RootInfo rootInfo;

	@GdxLabel(skin = "digger", style = "digger-32-white-533829", text = "Continue?")
	public Label title;

	@GdxLabel(skin = "digger", style = "digger-32-white-533829", text = "500")
	public Label price;

	@GdxButton(skin = "digger", style = "textButton", text = "Yes")
	@Click
	public ButtonExFocusing yesButton;

	@GdxButton(skin = "digger", style = "textButton", text = "No")
	@Click
	public ButtonExFocusing noButton;

	@Autowired(value = "ui-game-level_select>popUpGoldIcon")
	public Image goldIcon;

	@Autowired(value = "ui-game-level_result>continueArrow")
	public Image buttonIcon;

	private ClickListener yesClickListener;
	private ClickListener noClickListener;

	public void setYesClickListener(ClickListener listener) {
		this.yesClickListener = listener;
	}

	public void setNoClickListener(ClickListener listener) {
		this.noClickListener = listener;
	}

	/**
	 * Calls the listener without a null check, so setYesClickListener must have been called before
	 * Yes can be clicked. It passes 0,0 as the click position.
	 */
	public void yesButtonClick() {
		yesClickListener.click(yesButton, 0.0f, 0.0f);
	}

	/**
	 * Same precondition as Yes: setNoClickListener must have been called before No can be clicked.
	 */
	public void noButtonClick() {
		noClickListener.click(noButton, 0.0f, 0.0f);
	}

	public void setContinuePrice(int continuePrice) {
		price.setText(String.valueOf(continuePrice));
	}

	@Override
	public void createFocusTransferSystem() {
		yesButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, noButton, null, null, null, null);
		noButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, yesButton, null, null, null);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean upDownPressed) {
		// Up or down focuses No first. Any other input leaves the default focus unset.
		return upDownPressed ? noButton : null;
	}
}
