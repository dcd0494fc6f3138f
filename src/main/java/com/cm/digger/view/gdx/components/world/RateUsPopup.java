/*
 * Rating prompt with a later button, a rate button and five star buttons; the rate button and
 * every star share rateButtonClick through their @Click method attribute. Both handlers forward to
 * listeners set by the owner and do nothing while a listener is unset. nextLevelToLoad is a public
 * field carried for the owner and not read here. Focus links chain the stars in a row and tie each
 * one to the later or rate button, and key input starts on the rate button.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;

public class RateUsPopup extends AbstractComponent {

	public int nextLevelToLoad;
	private ClickListener rateClickListener;
	private ClickListener cancelClickListener;

	@Autowired( "ui-game-common>ninePathBackground-{29,29,26,26}" )
	public NinePatchImage ninePathBg;

	@Autowired( "ui-game-rate_us>textRateUs" )
	public Image title;

	@GdxButton( skin = "digger", style = "laterButton" )
	@Click
	public ButtonExFocusing cancelButton;

	@GdxButton( skin = "digger", style = "rateButton" )
	@Click( method = "rateButtonClick" )
	public ButtonExFocusing rateButton;

	@GdxButton( skin = "digger", style = "starButton" )
	@Click( method = "rateButtonClick" )
	public ButtonExFocusing star1Button;

	@GdxButton( skin = "digger", style = "starButton" )
	@Click( method = "rateButtonClick" )
	public ButtonExFocusing star2Button;

	@GdxButton( skin = "digger", style = "starButton" )
	@Click( method = "rateButtonClick" )
	public ButtonExFocusing star3Button;

	@GdxButton( skin = "digger", style = "starButton" )
	@Click( method = "rateButtonClick" )
	public ButtonExFocusing star4Button;

	@GdxButton( skin = "digger", style = "starButton" )
	@Click( method = "rateButtonClick" )
	public ButtonExFocusing star5Button;

	/**
	 * The listener receives cancelButton as the clicked actor, with zero coordinates.
	 */
	public void cancelButtonClick() {
		if( cancelClickListener != null )
			cancelClickListener.click(cancelButton, 0, 0);		
	}

	/**
	 * The listener always receives rateButton, whichever star was pressed, so it cannot tell which
	 * star was chosen.
	 */
	public void rateButtonClick() {
		if( rateClickListener != null )
			rateClickListener.click(rateButton, 0, 0);
	}

	public void setRateClickListener(ClickListener c) {
		rateClickListener = c;
	}
	public void setCancelClickListener(ClickListener c) {
		cancelClickListener = c;
	}

	@Override
	public void createFocusTransferSystem() {
		// Stars link to their neighbours in mirrored slots; stars 1 to 3 fall back to cancel and
		// stars 4 and 5 to rate, while cancel reaches star 3 and rate reaches star 5.
		cancelButton.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  null,  rateButton, star3Button, null,  null);
		rateButton.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  cancelButton,  null, star5Button, null,  null);
		star1Button.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  null,  star2Button, null, cancelButton,  null);
		star2Button.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  star1Button,  star3Button, null, cancelButton,  null);
		star3Button.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  star2Button,  star4Button, null, cancelButton,  null);
		star4Button.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  star3Button,  star5Button, null, rateButton,  null);
		star5Button.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  star4Button,  null, null, rateButton,  null);

	}

	@Override
	public FocusableControl getDefaultFocusableControl( boolean keyPressed ) {
		// Pointer input gets no default focus; key input starts on rateButton.
		return keyPressed ? rateButton : null ;
	}
}
