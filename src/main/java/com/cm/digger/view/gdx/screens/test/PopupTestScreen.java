/*
 * Test screen with a centered button that opens the continue-level popup at a price of 500.
 * Pressing either that popup's yes or its no button hides it and opens the exit confirmation popup
 * in its place. Both popups are shown with their close button hidden.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.cm.digger.view.gdx.components.ExitConfirmationPopup;
import com.cm.digger.view.gdx.components.world.ContinueLevelPopup;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.context.impl.annotations.Autowired;

public class PopupTestScreen extends AbstractScreen {
	
	@Autowired
	public ContinueLevelPopup continueLevelPopup;
	
	@Autowired
	public ExitConfirmationPopup exitConfirmationPopup;
	
	@Click
	@Autowired("show popup")
	public TextButton showPopupButton;

	@Autowired("ui-game-common-rgb>upgradeScreenBg")
	public Image bgImage; 
	
	@Override
	public void init() {
		super.init();
		
		// The button gets a 100 by 50 size, is centered, and is then added to the stage.
		showPopupButton.width = 100;
		showPopupButton.height = 50;
		GdxHelper.center(showPopupButton);
		
		addActor(showPopupButton);
	}
	
	public void showPopupButtonClick() {
		// Both listeners are set again on every click, just before the popup is shown.
		continueLevelPopup.setNoClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				// The continue popup is hidden first, then the exit confirmation is shown.
				hidePopup();
				showPopup(exitConfirmationPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
			}
		});
		
		continueLevelPopup.setYesClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				hidePopup();
				showPopup(exitConfirmationPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
			}
		});
		
		// The price is set before showing, so the popup opens with 500 already in place.
		continueLevelPopup.setContinuePrice(500);
		showPopup(continueLevelPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
	}
	
	
}
