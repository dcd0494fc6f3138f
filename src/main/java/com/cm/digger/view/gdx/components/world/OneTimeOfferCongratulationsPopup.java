/*
 * Confirms that a one-time offer's upgrade was installed, showing that upgrade's icon and closing
 * on either the close or the OK button. setupPopup must be called before display: it picks the
 * icon and stores a level number that getNextLevelToLoad hands back to the owner. Focus moves
 * between the two buttons, with OK as the default when up or down is pressed.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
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

public class OneTimeOfferCongratulationsPopup extends AbstractComponent {
	@Autowired(value = "ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;

	@GdxButton(style = "closePopup", skin = "digger")
	@Click
	public ButtonExFocusing closeButton;

	@GdxLabel(text = "Congratulations!", skin = "digger", style = "digger-36-white-4f4505")
	public Label text1;
	@GdxLabel(text = "The upgrade has been installed", skin = "digger", style = "digger-icons-24")
	public Label text2;

	@Autowired
	public GdxFactory gdxFactory;

	@Autowired
	public Image upgradeIcon;

	@GdxButton(style = "oneTimeOfferCongratulationsPopup", skin = "digger")
	@Click
	public ButtonExFocusing okButton;
	/**
	 * Kept only to be returned by getNextLevelToLoad; nothing in this class acts on it.
	 */
	private int nextLevelToLoad;

	public void closeButtonClick() {
		hidePopup();
	}

	/**
	 * OK behaves exactly like the close button and simply hides the popup.
	 */
	public void okButtonClick() {
		closeButtonClick();
	}

	public void setupPopup(OneTimeOfferInfo oneTimeOfferInfo, int nextLevelToLoad) {
		this.nextLevelToLoad = nextLevelToLoad;
		String iconName = "ui-game-upgrades>icon-" + oneTimeOfferInfo.upgrade.upgradeInfo.type.toString().toLowerCase(Locale.ENGLISH);
		upgradeIcon.setRegion(gdxFactory.getTextureRegion(iconName));
	}

	public int getNextLevelToLoad() {
		return nextLevelToLoad;
	}

	@Override
	public void createFocusTransferSystem() {
		closeButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, null, null, okButton, null);
		okButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, null, closeButton, null, null);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean upDownPressed) {
		return upDownPressed ? okButton : null;
	}
}
