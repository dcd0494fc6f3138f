/*
 * Unlock popup for a locked level. link shows the stars still required and the coin price from the
 * level API. unlock, the base popup's hook, unlocks the level, closes the popup and opens the
 * world screen on that level.
 */
package com.cm.digger.view.gdx.components.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.level.Level;
import com.cm.digger.view.gdx.components.common.AbstractUnlockPopup;
import com.cm.digger.view.gdx.screens.WorldScreen;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.context.impl.annotations.Autowired;

public class LevelUnlockPopup extends AbstractUnlockPopup<Level>
{
	@Autowired
	public ApiHolder apiHolder;

	@GdxLabel(skin = "digger", style = "digger-30-red-white")
	public Label starsToUnlockLabel;

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "You need")
	public Label textStart;

	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "to unlock level!")
	public Label textEnd;

	@Autowired("ui-game-level_select>lockedLevelStar")
	public Image starIcon;

	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;

	@Override
	public void link(Level m) 
	{
		super.link(m);

		starsToUnlockLabel.setText(String.valueOf(m.unlockStars));
		// The price is fetched from the level API on each link, not cached.
		unlockButton.setText(String.valueOf(getUnlockCost(m)));
	}

	@Override
	protected void unlock(Level level) {
		apiHolder.getLevelApi().unlockLevel(level);
		// The level is unlocked first, then the popup closes, then the level opens.
		hidePopup();
		screenManager.setScreen(
				WorldScreen.class, 
				"LEVEL",
				level.index);

	}

	@Override
	protected int getUnlockCost(Level level) 
	{
		return apiHolder.getLevelApi().getLevelUnlockPrice(level);
	}
}
