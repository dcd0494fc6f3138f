/*
 * Vertical progress bar showing how far a location has been completed. Its value comes from the
 * level API for the linked Location, and its images come from the class-level properties.
 */
package com.cm.digger.view.gdx.components.location;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.location.Location;

import lorvario.common.gdx.scenes.scene2d.ui.components.ProgressBarComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Properties;
import lorvario.context.impl.annotations.Property;

@Properties({ @Property(name = "background", value = "ui-game-chapter_select>top-progress-bg-{0,0,6,6}"),
		@Property(name = "fill", value = "ui-game-chapter_select>top-progress-fill-{0,0,8,8}"),
		@Property(name = "foreground", value = "ui-game-chapter_select>top-progress-frame-{0,0,24,25}"),
		@Property(name = "tick", value = "ui-game-chapter_select>top-progress-divider") })
public class LocationProgressComponent extends ProgressBarComponent<Location> {

	@Autowired
	public ApiHolder apiHolder;

	@Override
	protected float computeValue(Location model) {
		return apiHolder.getLevelApi().getLocationProgress(model);
	}

	@Override
	public void updateView() {

		// Orientation and ticks (configured with 8) are set on every update before delegating, so
		// the superclass lays the bar out with them.
		isVertical = true;

		setupTicksFromTanks(8);

		super.updateView();
	}

}
