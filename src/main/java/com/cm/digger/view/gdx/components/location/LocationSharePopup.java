/*
 * Popup announcing an unlocked chapter, with a single button that shares the linked location
 * through the Facebook API. Linking a location loads that location's character image. Clicking the
 * button shares the model and hides the popup, so link must come before the click.
 */
package com.cm.digger.view.gdx.components.location;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.location.Location;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class LocationSharePopup extends ModelAwareComponent<Location> {

	@Autowired(value = "ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;

	@GdxButton(skin = "digger", style = "levelResultPopupShareFbButton")
	@Click
	public ButtonExFocusing shareFbButton;

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "Chapter unlocked!")
	public Label title;
	
	@Autowired
	public Image locationImage;

	@Autowired
	public GdxFactory gdxFactory;
	
	@Autowired
	public ApiHolder apiHolder;

	@Override
	public void link(Location model) {
		super.link(model);
		
		// The image name is the location's name plus "Character" in the chapter-select atlas.
		String locationIconName = "ui-game-chapter_select>" + model.locationInfo.name + "Character";
		locationImage.setRegion(gdxFactory.getTextureRegion(locationIconName));
	}

	public void shareFbButtonClick() {
		// The model is shared before the popup is hidden.
		apiHolder.getDiggerFacebookApi().share(getModel());
		hidePopup();
	}

	@Override
	public void createFocusTransferSystem() {
		// The share button is the only focusable control, with every neighbour slot null.
		shareFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, null, null, null, null);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean viaKeyboard) {
		// Initial focus goes to the share button only when opened via keyboard.
		return viaKeyboard ? shareFbButton : null;
	}
}
