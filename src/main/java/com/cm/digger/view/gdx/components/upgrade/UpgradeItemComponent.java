/*
 * A tile that shows one upgrade as a type-specific button icon and a level label. It registers
 * with both the one-time-offer API and the upgrade API in init and unregisters in destroy. When
 * either API reports an upgrade purchase, it re-links to the upgrade the upgrade API returns for
 * the same type. When it holds keyboard focus on an AbstractScreen, it also draws the focus
 * cursor.
 */
package com.cm.digger.view.gdx.components.upgrade;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.onetimeoffer.OneTimeOfferApi;
import com.cm.digger.api.upgrade.UpgradeApi;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import java.util.Locale;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.event.IEvent;

public class UpgradeItemComponent extends ModelAwareComponent<Upgrade> {

	@Autowired("ui-game-upgrades>button")
	public Image background;

	@Autowired
	public Image icon;

	@GdxLabel(skin = "digger", style = "digger-20-white-4f4505")
	public Label label;

	@Autowired
	public ApiHolder apiHolder;

	@Override
	public void init() {
		super.init();
		// Both APIs can report a purchase, so the tile listens to each of them; destroy must undo
		// both registrations.
		apiHolder.getOneTimeOfferApi().addEventConsumer(this);
		apiHolder.getUpgradeApi().addEventConsumer(this);
	}

	@Override
	public void destroy() {
		super.destroy();
		apiHolder.getOneTimeOfferApi().removeEventConsumer(this);
		apiHolder.getUpgradeApi().removeEventConsumer(this);
	}

	@Override
	public void updateView() {
		super.updateView();

		Upgrade model = getModel();

		// Locale.ENGLISH keeps the lowercase result the same on every device locale; for example,
		// type APPETITE gives "ui-game-upgrades>button-appetite".
		String iconName = "ui-game-upgrades>button-"
				+ model.upgradeInfo.type.toString()
						.toLowerCase(Locale.ENGLISH);
		GdxHelper.setRegion(icon, gdxFactory.getTextureRegion(iconName));

		// Level 0 shows "---" and level 3 shows "Level 3".
		label.setText(model.level > 0 ? "Level " + model.level : "---");
		label.visible = true;
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		if (event.is(OneTimeOfferApi.EVENT_UPGRADE_BOUGHT)
				|| event.is(UpgradeApi.EVENT_UPGRADE_BOUGHT)) {
			// Events do not say which upgrade was bought, so every tile refetches its own type and
			// swaps in that object instead of keeping the old model instance.
			link(apiHolder.getUpgradeApi().getUpgrade(
					getModel().upgradeInfo.type));
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The cast is guarded by instanceof, so the cursor is drawn only on an AbstractScreen and
		// only when this tile has keyboard focus.
		if (getStage().getKeyboardFocus() == this && getStage() instanceof AbstractScreen) {
			((AbstractScreen) getStage()).positionCursor(batch.getTransformMatrix(),
					this, focusDispatcher.getCursorDrawRule());
		}
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean partial) {
		// The tile has no inner controls, so it is its own focus target.
		return this;
	}

	@Override
	public void transferFocusToMyself(FocusableControl actorFrom,
			int direction, boolean restoreFocus) {
		ScreenStage screenStage = getScreenStage();
		// Without a ScreenStage the request is ignored. Otherwise the tile takes keyboard focus
		// and is recorded as the last focused control.
		if (screenStage != null) {
			stage.setKeyboardFocus(this);
			screenStage.setLastFocusedControl(this);
		}
	}
}
