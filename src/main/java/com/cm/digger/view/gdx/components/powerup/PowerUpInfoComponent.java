/*
 * Shows one power-up as a focusable toggle tile with its icon, its price and a button sprite that
 * reflects the checked state. Unlike the bullet tile, pressing flips the state, so several
 * power-ups can be checked at once, and setChecked lets the popup clear one directly. updateView
 * rebuilds all regions from the model and the flags; setFree does not redraw, so a later
 * updateView is needed to show it.
 */
package com.cm.digger.view.gdx.components.powerup;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.model.info.PowerUpInfo;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class PowerUpInfoComponent extends ModelAwareComponent<PowerUpInfo> {
	@Autowired
	public Image powerUpIcon;
	@Autowired
	public GdxFactory gdxFactory;
	@Autowired("ui-game-power_ups>specialUpgradeButton")
	public Image upgradeButton;
	@Autowired("ui-game-power_ups>powerupCoins")
	public Image coinsIcon;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label coinsAmount;

	private boolean checked;
	private boolean free;
	
	@Override
	public void updateView() {
		PowerUpInfo info = getModel();

		// The icon region name is the model's name followed by "Upgrade", so each power-up model
		// needs a matching region.
		String pathRegion = "ui-game-power_ups>" + info.name + "Upgrade";
		powerUpIcon.setRegion(gdxFactory.getTextureRegion(pathRegion));

		// A free tile shows 0; the popup's total skips free tiles the same way.
		coinsAmount.setText(! free ? String.valueOf(info.price) : "0");

		pathRegion = "ui-game-power_ups>" + (checked ? "specialUpgradeButtonSelected" : "specialUpgradeButton");
		upgradeButton.setRegion(gdxFactory.getTextureRegion(pathRegion));
	}

	public void onPressed() {
		// Toggles, so a second press on the same tile unchecks it again.
		checked = ! checked;
		updateView();
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean val) {
		checked = val;
		updateView();
	}
	
	public void setFree(boolean val) {
		free = val;
	}
	
	public boolean isFree() {
		return free;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The cursor is drawn only while this tile has keyboard focus and the stage is an
		// AbstractScreen.
		if (getStage().getKeyboardFocus() == this && getStage() instanceof AbstractScreen) {
			((AbstractScreen) getStage()).positionCursor(batch.getTransformMatrix(), this, focusDispatcher.getCursorDrawRule());
		}
	}
	
	@Override
	public FocusableControl getDefaultFocusableControl(boolean keyPressed) {
		return this;
	};
	
	@Override
	public void transferFocusToMyself(FocusableControl focusFromControl, int direction, boolean keyPressed) {
		ScreenStage st = getScreenStage();
		// Focus is taken and remembered as the last focused control only when a ScreenStage is
		// reachable.
		if (st != null) {
			stage.setKeyboardFocus(this);
			st.setLastFocusedControl(this);
		}
	}
}
