/*
 * Shows one purchasable bullet type as a focusable tile with its icon, its price and a button
 * sprite that switches between a normal and a selected look. updateView rebuilds every region from
 * the linked model and the two flags, so onPressed and unselect redraw at once, while setFree only
 * shows after the next updateView. Pressing only ever selects; the popup in PowerUpsPopup keeps a
 * single tile selected by calling unselect on the old one first.
 */
package com.cm.digger.view.gdx.components.powerup;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.model.info.BulletInfo;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class BulletInfoComponent extends ModelAwareComponent<BulletInfo> {
	@Autowired("ui-game-power_ups>simpleBullet")
	public Image bulletIcon;
	@Autowired
	public GdxFactory gdxFactory;
	@Autowired("ui-game-power_ups>ammoButtonSelected")
	public Image bulletButton;
	@Autowired("ui-game-power_ups>powerupCoins")
	public Image coinsIcon;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label coinsAmount;

	private boolean selected;
	private boolean free;
	
	@Override
	public void updateView() {
		super.updateView();
		BulletInfo info = getModel();
		// The icon region name is the model's name followed by "Bullet", so each bullet model
		// needs a matching region in the power-up atlas.
		String pathRegion = "ui-game-power_ups>" + info.name + "Bullet";
		bulletIcon.setRegion(gdxFactory.getTextureRegion(pathRegion));
		// A free tile shows 0 instead of the model price; the popup's total checks the same free
		// flag, so display and charge agree.
		coinsAmount.setText(! free ? String.valueOf(info.price) : "0");

		pathRegion = "ui-game-power_ups>" + (selected ? "ammoButtonSelected" : "ammoButton");
		bulletButton.setRegion(gdxFactory.getTextureRegion(pathRegion));
	}

	public void onPressed() {
		selected = true;
		updateView();
	}
	
	public void unselect() {
		selected = false;
		updateView();
	}
	
	public boolean isSelected() {
		return selected;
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
		// The focus cursor is drawn only while this tile holds keyboard focus, and only on an
		// AbstractScreen, the type that provides positionCursor.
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
		// Without a ScreenStage, focus is not taken and nothing is recorded.
		if (st != null) {
			stage.setKeyboardFocus(this);
			st.setLastFocusedControl(this);
		}
	}
}
