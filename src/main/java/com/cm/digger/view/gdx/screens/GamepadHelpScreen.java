/*
 * Shows the gamepad help popup over a background and title, and gives it keyboard focus each time
 * the screen is shown.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.view.gdx.components.common.GamepadHelpPopup;

import lorvario.context.impl.annotations.Autowired;

public class GamepadHelpScreen extends AbstractScreen {
    @Autowired
    public GamepadHelpPopup gamepadHelpPopup;

    @Autowired("ui-game-common-rgb>upgradeScreenBg")
    public Image bgImage;

    @Autowired("ui-game-settings>titleMogaControls")
    public Image titleImage;

    @Override
    public void showInternal() {
        // The popup gets a dispatcher with no neighbours and takes focus before its own
        // showInternal and the screen's superclass showing run.
        gamepadHelpPopup.initFocusDispatcher(CENTERED,
                null, null, null, null, null, null
        );
        gamepadHelpPopup.transferFocusToMyself(null, 0, false);
        gamepadHelpPopup.showInternal();

        super.showInternal();
    }
}
