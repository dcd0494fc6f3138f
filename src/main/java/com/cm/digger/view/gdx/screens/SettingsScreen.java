/*
 * Uses the settings popup as the screen's body: on each show it gives the popup centred focus with
 * no neighbours, moves focus to it and shows it before the base screen's show runs.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.view.gdx.components.common.SettingsPopup;

import lorvario.context.impl.annotations.Autowired;

public class SettingsScreen extends AbstractScreen {

	@Autowired
	public SettingsPopup settingsPopup;

	@Autowired("ui-game-settings>titleSettings")
	public Image titleImage;

	@Autowired("ui-game-common-rgb>upgradeScreenBg")
	public Image bgImage;

	@Override
	public void showInternal() {
		settingsPopup.initFocusDispatcher(CENTERED, null, null, null, null, null,
		    null);
		settingsPopup.transferFocusToMyself(null, 0, false);
		settingsPopup.showInternal();
		super.showInternal();
	}
}
