/*
 * Renders one chapter tile for a Location model and draws the keyboard cursor when the tile has
 * focus. updateView first resets the shared widgets (progress bar, lock markers, best score). It
 * then switches on the level API's play mode: survival shows the best run, arcade shows the star
 * total and summed level scores. setBestScore chooses between showing a score and the unlocked
 * icon. The tile registers itself with the level API in init and unregisters in destroy.
 */
package com.cm.digger.view.gdx.components.location;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.location.Location;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class LocationItemComponent extends ModelAwareComponent<Location> {

	@Autowired
	public Image backgroundImage;

	@Autowired
	public ApiHolder apiHolder;
	@Autowired
	public GdxFactory gdxFactory;

	@Autowired
	public LocationProgressComponent locationProgressComponent;

	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Best score:")
	public Label bestScoreLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label bestScoreValue;

	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Best run:")
	public Label bestRunLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "---")
	public Label bestRunLabelValue;

	@Autowired(value = "ui-game-chapter_select>transparentPlate")
	public Image transparentPlate;

	@Autowired(value = "ui-game-chapter_select>chapterUnlocked")
	public Image unlockedIcon;

	@GdxLabel(skin = "digger", style = "digger-20-white-4f4505", text = "Top")
	public Label topLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "0")
	public Label starAmountLabel;

	@Autowired(value = "ui-game-chapter_select>chapterStar")
	public Image starIcon;

	@Autowired(value = "ui-game-chapter_select>chapterLock")
	public Image lockIcon;

	@GdxLabel(skin = "digger", style = "digger-24-red-white", text = "locked!")
	public Label lockedLabel2;

	@GdxLabel(skin = "digger", style = "digger-24-red-white", text = "Chapter")
	public Label lockedLabel1;

	@Override
	public void init() {
		super.init();
		// Registration happens after super.init so the component is fully initialised before it
		// can receive level events; destroy removes it again.
		apiHolder.getLevelApi().addEventConsumer(this);
	}

	@Override
	public void destroy() {
		super.destroy();
		apiHolder.getLevelApi().removeEventConsumer(this);
	}

	@Override
	public void updateView() {
		Location location = getModel();

		// The background texture name is the location's name plus "Button" inside the
		// chapter-select atlas.
		String iconName = "ui-game-chapter_select>" + location.locationInfo.name + "Button";

		backgroundImage.setRegion(gdxFactory.getTextureRegion(iconName));

		locationProgressComponent.link(location);

		// The bar's value is read only after link(location), so it reflects this location; a value
		// of zero hides both the bar and the "Top" label.
		locationProgressComponent.visible = locationProgressComponent.value > 0;
		topLabel.visible =  locationProgressComponent.value > 0;
		boolean locked = location.locked;

		// The unlocked icon and the best score are hidden up front, so only setBestScore can make
		// one of them visible again for this model.
		unlockedIcon.visible = false;

		bestScoreValue.visible = false;
		bestScoreLabel.visible = false;

		lockIcon.visible = locked;
		lockedLabel2.visible = locked;
		lockedLabel1.visible = locked;
		
		this.locked = locked;

		switch (apiHolder.getLevelApi().getPlayMode()) {
		case SURVIVAL:
			starIcon.visible = false;
			starAmountLabel.visible = false;
			transparentPlate.visible = false;

			bestRunLabel.visible = true;
			bestRunLabelValue.visible = true;

			// A best run of 1 reads "1 level" and 3 reads "3 levels". Zero or less leaves the
			// existing text, which starts as "---".
			if (location.survivalBestRun == 1) {
				bestRunLabelValue.setText(String.format("%d level", location.survivalBestRun));
			} else if (location.survivalBestRun > 1) {
				bestRunLabelValue.setText(String.format("%d levels", location.survivalBestRun));
			}

			if (!location.locked) {
				setBestScore(location.survivalBestScore, location);
			}

			break;
		case ARCADE:
			starIcon.visible = true;
			starAmountLabel.visible = true;
			transparentPlate.visible = true;

			bestRunLabel.visible = false;
			bestRunLabelValue.visible = false;

			// A locked chapter shows zero stars and breaks out before setBestScore, so its best
			// score stays hidden.
			if (location.locked) {
				starAmountLabel.setText("0");
				break;
			}
			// The arcade score is the sum of each level's best score, for example 120 + 0 + 300 =
			// 420.
			int locationScore = 0;
			for (Level level : apiHolder.getLevelApi().getLevels(location)) {
				locationScore += level.bestScore;
			}
			setBestScore(locationScore, location);
			starAmountLabel.setText(String.valueOf(apiHolder.getLevelApi().getCompletedStars(location)));
			break;
		// Any other play mode changes none of the mode-specific widgets, so they keep their
		// previous visibility.
		default:
			break;
		}

	}

	/**
	 * A zero score on an unlocked chapter other than the first (index 0) shows the unlocked icon
	 * instead of a score. Otherwise the score label appears, showing "---" for zero, as for an
	 * unplayed first chapter.
	 */
	private void setBestScore(int score, Location location) {
		boolean firstLocation = location.locationInfo.index == 0;
		if (score == 0 && !location.locked && !firstLocation) {
			unlockedIcon.visible = true;
		} else {
			bestScoreValue.setText(score == 0 ? "---" : String.valueOf(score));
			bestScoreValue.visible = bestScoreLabel.visible = true;
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Cursor coordinates start at this tile's x/y plus the background image's offset, then add
		// each group between the image and this tile. For example, 100 + 10 + 5 gives 115.
		if (getStage().getKeyboardFocus() == this) {
			float offsetX = this.x + backgroundImage.x;
			float offsetY = this.y + backgroundImage.y;
			for (Group parent = backgroundImage.parent; parent != null && parent != this; parent = parent.parent) {
				offsetX += parent.x;
				offsetY += parent.y;
			}
			// The cursor is drawn only when the stage is an AbstractScreen; on other stages focus
			// is kept but nothing is drawn.
			if (getStage() instanceof AbstractScreen) {
				((AbstractScreen) getStage()).positionCursor(batch.getTransformMatrix(), offsetX, offsetY, backgroundImage.width, backgroundImage.height, focusDispatcher.getCursorDrawRule());
			}
		}

	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean viaKey) {
		// The tile is itself the focus target rather than any child widget.
		return this;
	}

	@Override
	public void transferFocusToMyself(FocusableControl currentlyFocused, int direction, boolean viaKey) {
		ScreenStage screenStage = getScreenStage();
		// Focus is taken only when attached to a screen stage; it is then also recorded there as
		// the last focused control.
		if (screenStage != null) {
			stage.setKeyboardFocus(this);
			screenStage.setLastFocusedControl(this);
		}
	}

}
