/*
 * Pre-level popup where the player picks one bullet and any number of power-ups, sees their
 * combined price, and starts the game by paying it. init builds both tile tables from the power-up
 * API's sell lists, wires click listeners that push each choice into PowerUpApi and refresh the
 * total, and preselects the first bullet. updateView drives the tutorial: the stored tips id
 * decides which tip is shown, which tables are visible and which items are free, then the id
 * advances until it passes MAX_MANDATORY_TIP and becomes RANDOM_TIP. The price is recomputed from
 * the tiles' selected, checked and free flags each time.
 */
package com.cm.digger.view.gdx.components.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.FontHelper;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.powerup.PowerUpApi;
import com.cm.digger.api.tutorial.TutorialApi;
import com.cm.digger.model.info.BulletInfo;
import com.cm.digger.model.info.PowerUpInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.info.TipsInfo;
import com.cm.digger.model.level.Level;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.components.common.CoinsIndicatorComponent;
import com.cm.digger.view.gdx.components.common.NotEnoughGoldPopup;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.UpgradesScreen;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.math.CalcUtils;

public class PowerUpsPopup extends ModelAwareComponent<Level> {
	/**
	 * Marks the tutorial as finished: a random tip is shown and all tables and buttons are
	 * visible.
	 */
	public static final int RANDOM_TIP = -1;

	/**
	 * Tip ids at which the bullet and the power-up tables first appear; during that exact step
	 * their items cost nothing.
	 */
	public static final int BULLET_TIP = 5;
	public static final int POWER_UP_TIP = 6;
	/**
	 * Last tip id shown in order; advancing past it stores RANDOM_TIP instead.
	 */
	public static final int MAX_MANDATORY_TIP = 7;

	@Autowired
	public ApiHolder apiHolder;
	@GdxButton(skin = "digger", style = "powerUpsPopupPlayButton")
	@Click
	public ButtonExFocusing playButton;
	@GdxButton(skin = "digger", style = "powerUpsPopupUpgradeButton")
	@Click(screen = UpgradesScreen.class)
	public ButtonExFocusing upgradeButton;

	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label tipsText;

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "Total:")
	public Label totalText;

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "0")
	public Label totalCoinsAmount;

	@Autowired("ui-game-power_ups>powerupCoins")
	public Image totalCoinsIcon;

	/**
	 * Bullet selection components.
	 */
	@ModelTable(componentModelType = BulletInfo.class, componentType = BulletInfoComponent.class, pad = 10, rows = 1)
	@Autowired
	public ModelAwareComponentTable<List<BulletInfo>, BulletInfoComponent, BulletInfo> bulletInfoComponents;

	@ModelTable(componentModelType = PowerUpInfo.class, componentType = PowerUpInfoComponent.class, pad = 13, rows = 1)
	@Autowired
	public ModelAwareComponentTable<List<PowerUpInfo>, PowerUpInfoComponent, PowerUpInfo> powerUpInfoComponents;

	@Autowired
	public CoinsIndicatorComponent coinsIndicatorComponent;
	
	@Autowired
	public NotEnoughGoldPopup notEnoughGoldPopup;

	@Info
	public RootInfo rootInfo;

	@Override
	public void init() {
		super.init();
		PowerUpApi api = apiHolder.getPowerUpApi();
		powerUpInfoComponents.buildTable(apiHolder.getPowerUpApi().getPowerUpsSellList());
		powerUpInfoComponents.setComponentClickListener(new ComponentClickListener() {
			@Override
			public void componentClick(AbstractComponent btn, float x, float y) {
				onPowerUpClicked((PowerUpInfoComponent) btn, x, y);
			}
			
			public void onPowerUpClicked(PowerUpInfoComponent component, float x, float y) {
				PowerUpInfo info = component.getModel();
				// The clicked item's hint replaces the current tip text.
				tipsText.setText(info.hint);
				
				component.onPressed();
				
				// The checked list is rebuilt from all tiles on each click and handed to the API
				// as a whole, so unchecking one also drops it there.
				List<PowerUpInfo> selected = new ArrayList<PowerUpInfo>();
				for (PowerUpInfoComponent pup : powerUpInfoComponents.getComponents()) {
					if (pup.isChecked()) {
						selected.add(pup.getModel());
					}
				}
				apiHolder.getPowerUpApi().setPowerUps(selected);
				totalCoinsAmount.setText(String.valueOf(getTotalPrice()));
				// The total turns red when the player's coins fall short; e.g. 30 coins against a
				// total of 45 is red, while 45 or more is white.
				totalCoinsAmount.setColor(apiHolder.getPlayerApi().getPlayer().coins.getValue().intValue() >= getTotalPrice() ? Color.WHITE : Color.RED);
			}
		});

		bulletInfoComponents.buildTable(api.getBulletsSellList());
		bulletInfoComponents.setComponentClickListener(new ComponentClickListener() {
			@Override
			public void componentClick(AbstractComponent btn, float x, float y) {
				onBulletClicked((BulletInfoComponent) btn, x, y);
			}
			
			public void onBulletClicked(BulletInfoComponent component, float x, float y) {
				// Unselects the previous bullet first so at most one stays selected; clicking the
				// selected tile again unselects and then reselects it.
				for (BulletInfoComponent selected : bulletInfoComponents.getComponents()) {
					if (selected.isSelected()) {
						selected.unselect();
						break;
					}
				}
				BulletInfo info = component.getModel();
				tipsText.setText(info.hint);
				
				component.onPressed();

				PowerUpApi pup = apiHolder.getPowerUpApi();
				pup.setBullet(info);
				totalCoinsAmount.setText(String.valueOf(getTotalPrice()));
				totalCoinsAmount.setColor(apiHolder.getPlayerApi().getPlayer().coins.getValue().intValue() >= getTotalPrice() ? Color.WHITE : Color.RED);
			}
		});
		
		// Preselects the first bullet so a bullet is chosen before any click; the bullet sell list
		// must not be empty, since get(0) needs at least one tile.
		BulletInfoComponent component = bulletInfoComponents.getComponents().get(0);
		component.onPressed();
		api.setBullet(component.getModel());
		totalCoinsAmount.setText(String.valueOf(getTotalPrice()));
	}

	@Override
	public void updateView() {
		super.updateView();

		TutorialApi tutorialApi = apiHolder.getTutorialApi();
		int tipsId = tutorialApi.getTipsId();
		/**
		 * show tips text
		 */
		ArrayList<TipsInfo> tips = rootInfo.tips;
		// A negative id means the tutorial is over and a tip is drawn by CalcUtils.random(2,
		// tips.size()); any other id indexes rootInfo.tips directly, so every mandatory id must
		// exist in that list.
		String tipsTextStr = (tipsId < 0) ? tips.get(CalcUtils.random(2, tips.size())).text : tips.get(tipsId).text;
		FontHelper.decodeAndSet(tipsText, tipsTextStr);
		
		/**
		 * show bullets components up to restricted level
		 */
		bulletInfoComponents.visible = tipsId >= BULLET_TIP || tipsId == RANDOM_TIP;
		for (BulletInfoComponent component : bulletInfoComponents.getComponents()) {
			component.setFree(tipsId == BULLET_TIP);
			// One step after the free bullet step (id 6, since 6 - 1 = 5), a bullet picked for
			// free is replaced by the first bullet, which now has to be paid for.
			if (component.isSelected() && tipsId - 1 == BULLET_TIP) {
				component.unselect();
				BulletInfoComponent comp = bulletInfoComponents.getComponents().get(0);
				comp.onPressed();

				PowerUpApi pup = apiHolder.getPowerUpApi();
				pup.setBullet(comp.getModel());
			}
			component.link(component.getModel());
		}
		
		/**
		 * show power up components up to restricted level
		 */
		powerUpInfoComponents.visible = tipsId >= POWER_UP_TIP || tipsId == RANDOM_TIP;
		for (PowerUpInfoComponent component : powerUpInfoComponents.getComponents()) {
			component.setFree(tipsId == POWER_UP_TIP);
			// At id 7, one step after the free power-up step, any power-up checked for free is
			// unchecked and removed from the API's list.
			if (component.isChecked() && tipsId - 1 == POWER_UP_TIP) {
				component.setChecked(false);
				apiHolder.getPowerUpApi().getPowerUps().remove(component.getModel());
			}
			component.link(component.getModel());
		}
		
		// The checks above used the id before this step; e.g. 7 becomes 8, which exceeds
		// MAX_MANDATORY_TIP and is stored as RANDOM_TIP.
		tipsId = tipsId == RANDOM_TIP ? tipsId : tipsId + 1;
		tutorialApi.setTipsId(tipsId > MAX_MANDATORY_TIP ? RANDOM_TIP : tipsId);

		/**
		 * switch tutorial state
		 */
		tipsId = tutorialApi.getTipsId();
		if (tutorialApi.isTutorialOn() && tipsId == RANDOM_TIP) {
			tutorialApi.switchTutorialState(false);
		}
		
		// The upgrade button and coin indicator are shown only once the tutorial has finished.
		upgradeButton.visible = coinsIndicatorComponent.visible = tipsId == RANDOM_TIP;
		totalCoinsAmount.setText(String.valueOf(getTotalPrice()));
		totalCoinsAmount.setColor(apiHolder.getPlayerApi().getPlayer().coins.getValue().intValue() >= getTotalPrice() ? Color.WHITE : Color.RED);
	}

	/**
	 * If there is enough coins, start play else show popup warning.
	 */
	public void playButtonClick() {
		int totalPrice = getTotalPrice();
		// Coins are deducted before the popup closes and the game starts; with too few coins
		// nothing is charged and NotEnoughGoldPopup is shown.
		if (apiHolder.getPlayerApi().getPlayer().coins.getValue().intValue() >= totalPrice) {
			apiHolder.getPlayerApi().addCoins(-totalPrice);

			hidePopup();
			apiHolder.getWorldApi().startGame();
		} else {
			showPopup(notEnoughGoldPopup);
		}
	}
	
	/**
	 * calc price of selected bullet in this popup
	 */
	private int getSelectedBulletPrice() {
		// Only a selected tile that is not free counts; a free selected bullet leaves the loop
		// with 0.
		for (BulletInfoComponent bullet : bulletInfoComponents.getComponents()) {
			if (bullet.isSelected() && ! bullet.isFree()) {
				return bullet.getModel().price;
			}
		}
		return 0;
	}

	private int getSelectedPowerUpsPrice() {
		int total = 0;
		for (PowerUpInfoComponent component : powerUpInfoComponents.getComponents()) {
			// Adds the price of each checked, non-free power-up; e.g. checked tiles priced 20 and
			// 15 give 35.
			total += component.isChecked() && ! component.isFree() ? component.getModel().price : 0;
		}
		return total;
	}
	private int getTotalPrice() {
		return getSelectedBulletPrice() + getSelectedPowerUpsPrice();
	}
	
	@Override
	public void createFocusTransferSystem() {
		// Controls are linked into a vertical chain: upgrade button and coin indicator on top,
		// then the bullet table, the power-up table and the play button at the bottom.
		upgradeButton.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_RIGHT, this, null, coinsIndicatorComponent, null, bulletInfoComponents, null);
		coinsIndicatorComponent.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_LEFT, this, upgradeButton, null, null, bulletInfoComponents, null);
		bulletInfoComponents.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_LEFT, this, null, null, upgradeButton, powerUpInfoComponents, null);
		
		powerUpInfoComponents.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, null, bulletInfoComponents, playButton, null);
		playButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, null, powerUpInfoComponents, null, null);
	};
	
	@Override
	public FocusableControl getDefaultFocusableControl(boolean keyPressed) {
		// The play button gets default focus only for key navigation; otherwise no control is
		// named.
		return keyPressed ? playButton : null;
	};
}
