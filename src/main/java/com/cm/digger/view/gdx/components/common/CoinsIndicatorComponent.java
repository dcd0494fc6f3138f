/*
 * Shows the player's coin count next to a button that opens the gold purchase popup. The label is
 * bound to "Player.coins" and zero-padded to seven digits, so 42 is shown as 0000042. Focus
 * handling is given entirely to the add-coins button.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.view.gdx.components.ButtonExFocusing;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;

public class CoinsIndicatorComponent extends AbstractComponent {
	@GdxLabel(skin = "digger", style = "digger-30-white-6e5c01", holder = "Player.coins", format = "%07d")
	public Label coinsAmountLabel;

	@GdxButton(icon = "ui-game-level_select>addGoldButton")
	@Click(popup = PurchaseGoldPopup.class)
	public ButtonExFocusing addCoinsButton;
	@Autowired("ui-game-level_select>addGoldIcon")
	public Image coinsIcon;
	@Autowired public PurchaseGoldPopup purchaseGoldPopup;

	@Override
	public void createFocusTransferSystem() {
		// The button inherits this component's cursor rule, all four neighbours and the
		// replacement control, so from outside it moves like the component itself.
		addCoinsButton.initFocusDispatcher(
			focusDispatcher.getCursorDrawRule(),
			this,
			focusDispatcher.getLeftControl(),
			focusDispatcher.getRightControl(),
			focusDispatcher.getUpControl(),
			focusDispatcher.getDownControl(),
			focusDispatcher.getReplacementControl()
		);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean useDefaultIfFocusable) {
		// Returned whatever the flag is, unlike the popups that return null when it is false.
		return addCoinsButton;
	}
}
