/*
 * Popup telling the player they lack coins, with one button that swaps it for the gold purchase
 * popup. The three labels carry fixed text split across lines. The button is the only focus target
 * and has no neighbours, so focus cannot move away from it by direction.
 */
package com.cm.digger.view.gdx.components.common;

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

public class NotEnoughGoldPopup extends AbstractComponent {
	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "Looks like you don't have")
	public Label text1;
	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "enough coins. You can get")
	public Label text2;
	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "some right away!")
	public Label text3;
	@Click @GdxButton(skin = "digger", style = "getGoldPopup") public ButtonExFocusing getGoldButton;

	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}") public NinePatchImage ninePathBg;
	@Autowired public PurchaseGoldPopup purchaseGoldPopup;

	public void getGoldButtonClick() {
		// hidePopup runs before showPopup, so this popup is taken down before the purchase popup
		// is put up.
		hidePopup();
		showPopup(purchaseGoldPopup);
	}

	@Override
	public void createFocusTransferSystem() {
		// All four neighbours and the replacement control are null, so directional input has
		// nowhere to go.
		getGoldButton.initFocusDispatcher(
			AbstractScreen.ANGLE_TOP_LEFT,
			this,
			null,
			null,
			null,
			null,
			null
		);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean useDefaultIfFocusable) {
		// When the flag is false there is no default focus.
		return useDefaultIfFocusable? getGoldButton : null;
	}
}
