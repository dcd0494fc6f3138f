/*
 * Bar with two layouts chosen by the worldSelect flag. One shows only a play-mode title image. The
 * other shows a different title image alongside a star icon and count. Both include an
 * upgrades-screen button and the coins indicator. setup fills one of the two mode icons from the
 * level API's current play mode and sets which pieces are visible. The focus system makes the
 * upgrade button and the coins indicator left and right neighbours, with outward moves going to
 * this bar's own neighbours.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.UpgradesScreen;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;

@Bean
public class LocationOrLevelHudBar extends AbstractComponent {
	@Autowired public ApiHolder apiHolder;

	@Autowired public Image modeIcon1;
	@Autowired public Image modeIcon2;

	@GdxLabel(skin = "digger", style = "digger-30-white-6e5c01")
	public Label starAmountLabel;
	@Autowired("ui-game-level_select>titleStar") public Image starIcon;

	@Click(screen = UpgradesScreen.class)
	@GdxButton(icon = "ui-game-level_select>upgradeButton")
	public ButtonExFocusing upgradeButton;

	@Autowired
	public CoinsIndicatorComponent coinsIndicatorComponent;

	public void setup(int amount, boolean worldSelect) {
		// The region name ends with the play mode's code, so each mode has its own title image.
		final String region = "ui-game-common>textTitle" + apiHolder.getLevelApi().getPlayMode().code;
		// When worldSelect is true, amount is ignored and only modeIcon2 gets a new region.
		if (worldSelect) {
			modeIcon2.setRegion(gdxFactory.getTextureRegion(region));
		} else {
			starAmountLabel.setText(String.valueOf(amount));
			modeIcon1.setRegion(gdxFactory.getTextureRegion(region));
		}

		modeIcon2.visible = worldSelect;
		// modeIcon1, the star icon and the star label always take the opposite visibility to
		// modeIcon2.
		modeIcon1.visible = starIcon.visible = starAmountLabel.visible = !modeIcon2.visible;
	}

	@Override
	public void createFocusTransferSystem() {
		// Right from the upgrade button leads to the coins indicator, and left from the indicator
		// leads back. Both use the bottom-left cursor angle and have no replacement control.
		upgradeButton.initFocusDispatcher(
			AbstractScreen.ANGLE_BOTTOM_LEFT,
			this,
			focusDispatcher.getLeftControl(),
			coinsIndicatorComponent,
			focusDispatcher.getUpControl(),
			focusDispatcher.getDownControl(),
			null
		);

		coinsIndicatorComponent.initFocusDispatcher(
			AbstractScreen.ANGLE_BOTTOM_LEFT,
			this,
			upgradeButton,
			focusDispatcher.getRightControl(),
			focusDispatcher.getUpControl(),
			focusDispatcher.getDownControl(),
			null
		);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean useDefaultIfFocusable) {
		// When the flag is false there is no default focus.
		return useDefaultIfFocusable ? upgradeButton : null;
	}
}
