/*
 * Popup showing a controller layout picture and a device button picture, chosen by the external
 * joystick id from the world API. The two images are created in the constructor, so they exist
 * before injection fills in the texture regions. showInternal reads the injected regions, so it
 * must run after injection.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.context.impl.annotations.Autowired;

public class GamepadHelpPopup extends AbstractComponent{
	@Autowired public ApiHolder apiHolder;

	public Image gamepadDeviceButton;
	public Image gamepadLayoutImage;
	@Autowired("ui-game-settings>mogaPocketMap") public TextureRegion mogaPocketLayout;
	@Autowired("ui-game-settings>mogaProMap") public TextureRegion mogaProLayout;

	@Autowired("ui-game-settings>mogaPocketButton") public TextureRegion mogaPocketButton;
	@Autowired("ui-game-settings>mogaProButton") public TextureRegion mogaProButton;


	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}") public NinePatchImage ninePathBg;

	public GamepadHelpPopup() {
		gamepadLayoutImage = new Image();
		gamepadDeviceButton = new Image();
	}

	public void showInternal() {
		// Only ids 1 and 2 are handled. Any other id leaves both images with the regions they
		// already had, and they are still packed below.
		switch (apiHolder.getWorldApi().getExternalJoystickId()) {
			// MOGA Pocket
			case 1:
				GdxHelper.setRegion(gamepadLayoutImage, mogaPocketLayout);
				GdxHelper.setRegion(gamepadDeviceButton, mogaPocketButton);
				break;
			// MOGA Pro
			case 2:
				GdxHelper.setRegion(gamepadLayoutImage, mogaProLayout);
				GdxHelper.setRegion(gamepadDeviceButton, mogaProButton);
				break;
		}

		// pack resizes each image to the region just set, so the layout sees the new picture's
		// size.
		gamepadLayoutImage.pack();
		gamepadDeviceButton.pack();
	}


}
