/*
 * Popup telling the player which earlier chapter must be completed in Arcade mode to unlock a
 * location. It adapts the untyped AbstractUnlockPopup hooks to Location by casting, then delegates
 * to the overridable getUnlockPrice and onUnlock. Any model passed in must be a Location or the
 * cast throws.
 */
package com.cm.digger.view.gdx.components.location;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.location.Location;
import com.cm.digger.view.gdx.components.common.AbstractUnlockPopup;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.context.impl.annotations.Autowired;

public class LocationUnlockPopup extends AbstractUnlockPopup {

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "Complete")
	public Label textStart;

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "in Arcade mode")
	public Label textEnd;

	@Autowired(value = "ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;

	@Autowired
	public GdxFactory gdxFactory;

	@Autowired
	public Image locationImage;

	@Autowired
	public ApiHolder apiHolder;

	@Override
	protected void unlock(Object m) {
		Location location = (Location) m;
		// onUnlock is empty here, so unlocking through this class alone has no effect.
		onUnlock(location);

	}

	@Override
	protected int getUnlockCost(Object m) {
		Location location = (Location) m;
		return getUnlockPrice(location);
	}

	@Override
	public void link(Object model) {
		link((Location) model);
	}

	public void link(Location model) {
		super.link(model);

		// The popup shows the character of the chapter that must be completed first
		Location previousLocation = apiHolder.getLevelApi().getLocation(model.locationInfo.index - 1);
		String locationIconName = "ui-game-chapter_select>" + previousLocation.locationInfo.name + "Character";
		locationImage.setRegion(gdxFactory.getTextureRegion(locationIconName));
	}

	protected int getUnlockPrice(Location location) {
		// The cost is the unlockPrice stored in the location's info.
		return location.locationInfo.unlockPrice;
	}

	protected void onUnlock(Location location) {
	}
}
