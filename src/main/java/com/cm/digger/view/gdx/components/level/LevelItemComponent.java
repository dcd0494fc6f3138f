/*
 * Draws one level tile from a Level model. updateView switches between a locked look (lock icon,
 * star cost) and an unlocked look (level number, star rating), and sets the gem and monster
 * badges. While the tile holds keyboard focus, draw asks the screen to place the cursor over it.
 * Focus requests land on the tile itself.
 */
package com.cm.digger.view.gdx.components.level;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.model.level.Level;
import com.cm.digger.view.gdx.components.common.StarRatingComponent;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class LevelItemComponent extends ModelAwareComponent<Level>
{
	@Autowired("ui-game-level_select>levelButton")
	public Image backgroundImage;

	@Autowired("ui-game-level_select>lockedLevelIcon")
	public Image lockedLevelImage;

	@Autowired("ui-game-level_select>allMonstersOn")
	public Image monstersOnImage;

	@Autowired("ui-game-level_select>allMonstersOff")
	public Image monstersOffImage;

	@Autowired("ui-game-level_select>allGemsOn")
	public Image gemsOnImage;

	@Autowired("ui-game-level_select>allGemsOff")
	public Image gemsOffImage;

	@Autowired("ui-game-level_select>lockedLevelStar")
	public Image lockedLevelStarImage;

	@GdxLabel(skin = "digger", style = "digger-30-white-6e5c01")
	public Label levelNumberLabel;

	@GdxLabel(skin = "digger", style = "digger-30-red-white")
	public Label starsToUnlockLabel;

	@Autowired(id = "levelSelectionStarRatingComponent")
	public StarRatingComponent levelSelectionStarRatingComponent;

	@Override
	public void updateView()
	{
		boolean defaultVisible = true;

		final Level m = getModel();

		// The chained assignment sets both the inherited locked flag and the lock icon from the
		// model.
		locked = lockedLevelImage.visible = m.locked;

		// The index is zero-based, so level index 0 is labelled "1".
		GdxHelper.setText(levelNumberLabel, String.valueOf(m.index + 1));
		levelNumberLabel.visible = !m.locked;

		lockedLevelStarImage.visible = m.locked;
		// The star cost is always written but only visible while the level is locked.
		GdxHelper.setText(starsToUnlockLabel, String.valueOf(m.unlockStars));
		starsToUnlockLabel.visible = m.locked;

		levelSelectionStarRatingComponent.setStars(m.completedStars, false);
		levelSelectionStarRatingComponent.visible = !m.locked;

		gemsOnImage.visible = m.completedByDiamonds;
		// Each on/off badge pair shows exactly one image.
		gemsOffImage.visible = !gemsOnImage.visible;

		monstersOnImage.visible = m.completedByMonsters;
		// This works out to the opposite of the monsters-on image, the same as the gem pair.
		monstersOffImage.visible = monstersOnImage.visible ? !defaultVisible : defaultVisible;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) 
	{
		super.draw(batch, parentAlpha);
		// draw the cursor over this item while it has keyboard focus
		if(getStage().getKeyboardFocus() == this)
		{
			// The cursor is placed only on stages that are AbstractScreen instances.
			if (getStage() instanceof AbstractScreen)
			{
				AbstractScreen abstractScreen = (AbstractScreen)getStage();
				abstractScreen.positionCursor(
						batch.getTransformMatrix(), this, 
						focusDispatcher.getCursorDrawRule());				
			}
		}
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean focusTransferring) {
		return this;
	}

	@Override
	public void transferFocusToMyself(FocusableControl sender, int reason, boolean focusTransferring) {
		// Without a screen stage the request is ignored; otherwise the tile takes keyboard focus
		// and is recorded as the screen's last focused control.
		ScreenStage screenStage = getScreenStage();
		if (screenStage != null)
		{ 
			stage.setKeyboardFocus(this);
			screenStage.setLastFocusedControl(this);
		}
	}
}
