/*
 * Shows the upgrades in a two-row table with a details panel for the selected one. init builds the
 * table from new Upgrade objects copying each upgrade's level and upgradeInfo, with the third and
 * fifth entries swapped, and links the details panel to the first entry. A click on a slot relinks
 * the details panel to that slot's upgrade. Focus runs from the table to the details panel and
 * from there to the coins indicator, set only when a default focus control is requested in UI
 * focus mode.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.view.gdx.components.common.CoinsIndicatorComponent;
import com.cm.digger.view.gdx.components.upgrade.UpgradeItemComponent;
import com.cm.digger.view.gdx.components.upgrade.UpgradeItemDetailsComponent;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;

public class UpgradesScreen extends AbstractScreen {

	@Autowired
	public ApiHolder apiHolder;

	@Autowired("ui-game-upgrades>titleUpgrade")
	public Image titleImage;

	@Autowired("ui-game-common-rgb>upgradeScreenBg")
	public Image bgImage;

	@Autowired
	public CoinsIndicatorComponent coinsIndicatorComponent;

	@Autowired
	public UpgradeItemDetailsComponent upgradeItemDetailsComponent;

	@ModelTable(componentType = UpgradeItemComponent.class, componentModelType = Upgrade.class, rows = 2, pad = 5)
	@Autowired
	public ModelAwareComponentTable<List<Upgrade>, UpgradeItemComponent, Upgrade> upgradeSlotsComponent;

	@Override
	public void init() {
		super.init();

		// The details panel starts hidden and becomes visible through showUpgradeDetails, which
		// init calls a few lines below.
		upgradeItemDetailsComponent.visible = false;

		List<Upgrade> upgrades = apiHolder.getUpgradeApi().getUpgrades();
		// The assert runs only with assertions enabled; the code below needs at least five
		// upgrades, since get(0) and the swap of indices 2 and 4 fail on fewer.
		assert upgrades.size() > 0;
		// Each copy gets its own Upgrade object with level assigned from the original and the same
		// upgradeInfo reference.
		final List<Upgrade> clonedUpgrades = new ArrayList<Upgrade>();
		for (int i = 0; i < upgrades.size(); i++) {
			Upgrade original = upgrades.get(i);
			Upgrade cloned = new Upgrade();
			cloned.level = original.level;
			cloned.upgradeInfo = original.upgradeInfo;
			clonedUpgrades.add(cloned);
		}

		// swap the third and fifth upgrades
		clonedUpgrades.set(2, clonedUpgrades.set(4, clonedUpgrades.get(2)));

		// The details panel opens on whatever is first in the reordered list, which the swap
		// leaves in place.
		showUpgradeDetails(clonedUpgrades.get(0));

		// The table is built from the copies, so each slot's model is a copy and not the API's own
		// Upgrade object.
		upgradeSlotsComponent.buildTable(clonedUpgrades);
		upgradeSlotsComponent.setComponentClickListener(new ComponentClickListener() {

			public void componentClick(AbstractComponent component, float x, float y) {
				onUpgradeSlotClick((UpgradeItemComponent) component, x, y);
			}

			public void onUpgradeSlotClick(UpgradeItemComponent component,
			    float x, float y) {
				showUpgradeDetails(component.getModel());
			}
		});
	}

	/**
	 * Relinks the panel to the given upgrade and makes it visible if it is still hidden.
	 */
	private void showUpgradeDetails(Upgrade upgrade) {
		upgradeItemDetailsComponent.link(upgrade);

		if (!upgradeItemDetailsComponent.visible)
			upgradeItemDetailsComponent.visible = true;
	}

	private void initFocusDispatchers() {
		// The table and the details panel point at each other, and the coins indicator is reached
		// only through the details panel.
		upgradeSlotsComponent.initFocusDispatcher(CENTERED,
		    null, null, upgradeItemDetailsComponent, null, null, null);
		upgradeItemDetailsComponent.initFocusDispatcher(
		    ANGLE_TOP_LEFT, null,
		    upgradeSlotsComponent, null, coinsIndicatorComponent, null, null);
		coinsIndicatorComponent.initFocusDispatcher(ANGLE_BOTTOM_LEFT,
		    null, null, null, null, upgradeItemDetailsComponent, null);
	}

	@Override
	public FocusableControl getDefaultTopLevelFocusingControl(boolean uiFocusMode) {
		// Outside UI focus mode no default control is returned and no focus links are set.
		if (!uiFocusMode)
			return null;
		initFocusDispatchers();
		return upgradeSlotsComponent;
	}

}
