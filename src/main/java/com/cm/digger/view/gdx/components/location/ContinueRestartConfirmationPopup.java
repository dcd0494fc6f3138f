/*
 * Popup that offers a choice between continuing and restarting, built from two text labels, a
 * nine-patch background and two buttons. It holds no game logic. Each button's click method
 * forwards to a ClickListener that the owner supplies through the matching setter. The focus
 * wiring links the two buttons to each other so keyboard navigation can move between them.
 */
package com.cm.digger.view.gdx.components.location;

import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;

public class ContinueRestartConfirmationPopup extends AbstractComponent {

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "Would you like to continue")
	public Label textStart;

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "or restart the game?")
	public Label textEnd;

	@Autowired(value = "ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;

	@GdxButton(skin = "digger", style = "continueButton")
	@Click
	public ButtonExFocusing continueButton;

	public void setContinueListener(ClickListener listener) {
		this.continueButtonClickListener = listener;
	}

	private ClickListener continueButtonClickListener;

	/**
	 * Passes the click on to the listener set by setContinueListener, with the continue button as
	 * the source and zero coordinates. It does nothing while no listener has been set.
	 */
	public void continueButtonClick() {
		if (continueButtonClickListener != null) {
			continueButtonClickListener.click(continueButton, 0, 0);
		}
	}

	@GdxButton(skin = "digger", style = "restartButton")
	@Click
	public ButtonExFocusing restartButton;

	public void setRestartListener(ClickListener listener) {
		this.restartButtonClickListener = listener;
	}

	private ClickListener restartButtonClickListener;

	/**
	 * Mirrors continueButtonClick for restart: it reaches the listener from setRestartListener, or
	 * does nothing if that listener is null.
	 */
	public void restartButtonClick() {
		if (restartButtonClickListener != null) {
			restartButtonClickListener.click(restartButton, 0, 0);
		}
	}

	@Override
	public void createFocusTransferSystem() {
		// Each button names the other in a different neighbour slot of its focus dispatcher and
		// leaves the remaining slots null, so focus can pass from one to the other.
		continueButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, restartButton, null, null,
				null, null);
		restartButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, continueButton, null,
				null, null);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean viaKeyboard) {
		// Only keyboard activation puts initial focus on the continue button; otherwise nothing is
		// focused by default.
		return viaKeyboard ? continueButton : null;
	}
}
