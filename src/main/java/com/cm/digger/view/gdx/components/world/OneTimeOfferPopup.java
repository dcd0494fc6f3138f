/*
 * Popup offering one upgrade at a reduced price: setOfferInfo fills the upgrade icon, capitalised
 * name and old and new prices from a OneTimeOfferInfo, while the injected images and annotated
 * labels form the rest of the layout. The close and confirm buttons route through closeButtonClick
 * and sureButtonClick to listeners that the owner installs beforehand, passing the popup itself as
 * the source. nextLevelToLoad is carried for the owner and never read inside the class. Keyboard
 * focus moves only between the two buttons, and the confirm button is the default for key presses.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.onetimeoffer.OneTimeOfferInfo;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import java.util.Locale;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;

public class OneTimeOfferPopup extends AbstractComponent {

	@Autowired
	public GdxFactory gdxFactory;

	@Autowired( "ui-game-one_time_offer>offerWindow" )
	public Image background;

	@Autowired( "ui-game-one_time_offer>newPrice" )
	public Image specialPriceBg;

	@Autowired( "ui-game-one_time_offer>textSpecialPrice" )
	public Image specialPriceIcon;

	@Autowired( "ui-game-one_time_offer>redLine" )
	public Image redLine;

	@Autowired( "ui-game-one_time_offer>priceBar" )
	public Image normalPriceBg;

	@Autowired( "ui-game-one_time_offer>textNormalPrice" )
	public Image normalPriceIcon;

	@Autowired( "ui-game-one_time_offer>picPlace" )
	public Image upgradeBg;

	/**
	 * Unlike the other images it is injected without a region name; setOfferInfo sets its region
	 * from the offer's upgrade type.
	 */
	@Autowired
	public Image upgradeIcon;

	@Autowired( "ui-game-gold-popup>addGoldIcon" )	
	public Image normalPriceMoneyIcon;

	@GdxButton( skin = "digger", style = "closePopup" )
	@Click
	public ButtonExFocusing closeButton;

	@GdxLabel( skin = "digger", style = "digger-icons-24", text = "Unique Offer!" )
	public Label text1;

	@GdxLabel( skin = "digger", style = "digger-icons-24", text = "You have been awarded with a unique" )
	public Label text2;

	@GdxLabel( skin = "digger", style = "digger-icons-24", text = "one-time offer to buy this upgrade!" )
	public Label text3;

	@GdxLabel( skin = "digger", style = "digger-36-white-4f4505" )
	public Label textPriceNew;

	@GdxLabel( skin = "digger", style = "digger-36-white-4f4505" )	
	public Label textPriceOld;

	@GdxButton( skin = "digger", style = "getOneTimeOfferPopup" )
	@Click
	public ButtonExFocusing sureButton;

	@GdxLabel( skin = "digger", style = "digger-icons-24" )
	public Label textUpgradeName;
	private ClickListener oneTimeOfferSurePopupClickListener;
	private ClickListener oneTimeOfferClosePopupClickListener;
	/**
	 * Held for the caller to read back through getNextLevelToLoad; nothing in this class uses it.
	 */
	private int nextLevelToLoad;
	
	public void setNextLevelToLoad(int nextLevelToLoad) {
		this.nextLevelToLoad = nextLevelToLoad;
	}

	public int getNextLevelToLoad() {
		return nextLevelToLoad;
	}
	
	public void setCloseButtonClickListener(ClickListener oneTimeOfferPopupClickListener) {
		this.oneTimeOfferClosePopupClickListener = oneTimeOfferPopupClickListener;
	}
	
	public void setSureButtonClickListener(ClickListener oneTimeOfferPopupClickListener) {
		this.oneTimeOfferSurePopupClickListener = oneTimeOfferPopupClickListener;
	}
	
	/**
	 * Runs the installed listener with the popup as source and zero coordinates; if no listener
	 * was set the click does nothing, and sureButtonClick below works the same way.
	 */
	public void closeButtonClick() {
		if( oneTimeOfferClosePopupClickListener != null )
			oneTimeOfferClosePopupClickListener.click(this, 0, 0);		
	}

	public void sureButtonClick() {
		if( oneTimeOfferSurePopupClickListener != null )
			oneTimeOfferSurePopupClickListener.click(this, 0, 0);		
	}

	private OneTimeOfferInfo offerInfo;

	public void setOfferInfo(OneTimeOfferInfo offerInfo) {
		this.offerInfo = offerInfo;
		// A null offer is stored, but the icon, name and prices from the previous offer stay on
		// screen.
		if(offerInfo != null) {
			// Builds the atlas key from the lower-cased type name, so a type printing as SHOVEL
			// maps to ui-game-upgrades>icon-shovel; Locale.ENGLISH keeps the lowering independent
			// of the device locale.
			String iconName = "ui-game-upgrades>icon-" + offerInfo.upgrade.upgradeInfo.type.toString().toLowerCase(Locale.ENGLISH);
			upgradeIcon.setRegion(gdxFactory.getTextureRegion(iconName));

			// Upper-cases only the first character, so "speed boots" becomes "Speed boots"; an
			// empty name makes charAt(0) throw StringIndexOutOfBoundsException.
			String firstLetter = String.valueOf(offerInfo.upgrade.upgradeInfo.name.charAt(0));
			textUpgradeName.setText(firstLetter.toUpperCase(Locale.ENGLISH) + offerInfo.upgrade.upgradeInfo.name.substring( 1));

			textPriceOld.setText(String.valueOf( offerInfo.oldPrice ));
			textPriceNew.setText(String.valueOf( offerInfo.newPrice ));
		}	
	}

	public OneTimeOfferInfo getOfferInfo() {
		return offerInfo;
	}

	@Override
	public void createFocusTransferSystem() {
		// Each button names the other in mirrored slots, so focus moves between close and confirm
		// in both directions and nowhere else.
		closeButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, null, null, sureButton, null);
		sureButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, null, closeButton, null, null);
	}	

	@Override
	public FocusableControl getDefaultFocusableControl(boolean keyPressed) {
		// Only key input gets a default focus, the confirm button; pointer input starts with
		// nothing focused.
		return keyPressed ? sureButton : null;
	}

}
