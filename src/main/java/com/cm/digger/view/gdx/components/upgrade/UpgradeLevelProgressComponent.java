/*
 * A segmented progress bar for an upgrade's level, with its four images supplied through the
 * property annotations. The filled fraction is the level divided by maxLevel, and the bar gets one
 * segment per level from maxLevel.
 */
package com.cm.digger.view.gdx.components.upgrade;

import com.cm.digger.model.upgrade.Upgrade;

import lorvario.common.gdx.scenes.scene2d.ui.components.ProgressBarComponent;
import lorvario.context.impl.annotations.Properties;
import lorvario.context.impl.annotations.Property;

@Properties( {
		@Property(name = "background", value = "ui-game-upgrades-nearest>level-progress-bg-{12,12,0,0}"),
		@Property(name = "fill", value = "ui-game-upgrades-nearest>level-progress-fill-{12,12,0,0}"),
		@Property(name = "foreground", value = "ui-game-upgrades>level-progress-frame-{23,24,0,0}"),
		@Property(name = "tick", value = "ui-game-upgrades-nearest>level-progress-divider") })
public class UpgradeLevelProgressComponent extends
		ProgressBarComponent<Upgrade> {

	@Override
	public void updateView() {
		super.updateView();
		// Ticks are rebuilt on each update, so a model with a different maxLevel gets a matching
		// number of segments.
		setupTicksFromTanks(getModel().upgradeInfo.maxLevel);
	}

	@Override
	protected float computeValue(Upgrade model) {
		// The float cast makes this a float division: level 3 of 5 gives 0.6. A maxLevel of 0
		// yields NaN or Infinity rather than an exception.
		return (float) model.level / model.upgradeInfo.maxLevel;
	}

}
