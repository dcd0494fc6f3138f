/*
 * Hosts the help popup: every show resets it to page 0, and forward focus navigation enters the
 * popup with its dispatcher set up with no neighbours.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.view.gdx.components.common.HelpPopup;

import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;

public class HelpScreen extends AbstractScreen {

    @Autowired
    public HelpPopup helpPopup;

    @Autowired("ui-game-common-rgb>upgradeScreenBg")
    public Image bgImage;

    @Override
    public void showInternal() {
        super.showInternal();
        helpPopup.setPage(0);
    }

    private void initPopupFocusDispatcher() {
        helpPopup.initFocusDispatcher(ANGLE_TOP_LEFT, null, null,
                null, null, null, null);
    }

    @Override
    public FocusableControl getDefaultTopLevelFocusingControl(boolean forwards) {
        // Backward navigation gives no default control. Forward navigation rebuilds the popup's
        // dispatcher each time before returning it.
        if (!forwards) {
            return null;
        }
        initPopupFocusDispatcher();
        return helpPopup;
    }

}
