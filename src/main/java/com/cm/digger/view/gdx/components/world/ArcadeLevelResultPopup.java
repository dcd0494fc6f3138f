/*
 * Plays the end-of-level result sequence for an arcade run. link resets every widget from the
 * World model and starts a short delay on the title. After that, each finished animation calls
 * back into call with its actor, and call picks the next step. The steps run in this order: title,
 * level caption, emerald count, monster count, completion tick, counting level score, best score,
 * counting coins, awards or collection, current stars, best stars, and finally the buttons. The
 * fields score and addScore are shared by both count-ups, and the button handlers forward to
 * listeners supplied by the owner or share an award or collection first.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Delay;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.model.awards.Award;
import com.cm.digger.model.collections.CollectionItem;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.location.Location;
import com.cm.digger.model.world.World;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.components.common.StarRatingComponent;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.AwardsScreen;
import com.cm.digger.view.gdx.screens.CollectionsScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.scenes.scene2d.action.CallableAction;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

/**
 * Implements Callable.CRP so it can be handed to CallableAction, which passes back the actor whose
 * action sequence just ended.
 */
public class ArcadeLevelResultPopup extends ModelAwareComponent<World> implements Callable.CRP<Actor, Actor> {
	@Autowired(id = "arcadeResultLevelBestStarRatingComponent")
	public StarRatingComponent arcadeResultLevelBestStarRatingComponent;
	@Autowired(id = "arcadeResultLevelCurrentStarRatingComponent")
	public StarRatingComponent arcadeResultLevelCurrentStarRatingComponent;
	@Autowired(value = "ui-game-level_result>monsterScore")
	public Image iconMonster;
	@Autowired(value = "ui-game-level_result>gemScore")
	public Image iconDiamond;
	@Autowired(value = "ui-game-level_result>collectionBag")
	public Image iconCollection;
	/**
	 * The three tick images use the same texture region but are separate actors. doneByDiamonds
	 * and doneByMonsters mark which completion goal was met, and doneCollection marks a completed
	 * collection.
	 */
	@Autowired(value = "ui-game-level_result>tickDone")
	public Image doneByMonsters;
	@Autowired(value = "ui-game-level_result>tickDone")
	public Image doneByDiamonds;
	@Autowired(value = "ui-game-level_result>tickDone")
	public Image doneCollection;
	@Autowired(value = "ui-game-level_result>resultMoney")
	public Image coinsIcon;
	@Autowired(value = "ui-game-level_result>textYouWin")
	public Image title;
	@Autowired(value = "ui-game-level_result>awardStatus")
	public Image iconAwards;
	@Autowired(value = "ui-game-level_result>antarcticUnlocked")
	public Image locationUnlockedIcon;
	@Autowired
	public ApiHolder apiHolder;
	@Autowired
	public GdxFactory gdxFactory;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "0")
	public Label monstersLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "/0")
	public Label totalMonstersLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "0")
	public Label diamondsLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "/0")
	public Label totalDiamondsLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-30")
	public Label textTitle;
	@GdxLabel(skin = "digger", style = "digger-icons-30")
	public Label tipText;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "0")
	public Label awardsLabel;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Coins earned")
	public Label coinsEarnedText;
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label coinsEarnedValue;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Level score")
	public Label levelScoreText;
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label levelScoreValue;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Best score")
	public Label bestScoreText;
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label bestScoreValue;
	@GdxButton(style = "levelResultPopupReplayButton", skin = "digger")
	@Click
	public ButtonExFocusing replayButton;
	@GdxButton(style = "levelResultPopupNextButton", skin = "digger")
	@Click
	public ButtonExFocusing nextButton;
	@GdxButton(style = "levelResultPopupShareFbButton", skin = "digger")
	@Click
	public ButtonExFocusing shareFbButton;
	@GdxButton(style = "levelResultPopupAwardsButton", skin = "digger")
	@Click(screen = AwardsScreen.class)
	public ButtonExFocusing awardsButton;
	@GdxButton(style = "levelResultPopupCollectionsButton", skin = "digger")
	@Click(screen = CollectionsScreen.class)
	public ButtonExFocusing collectionButton;

	/**
	 * Bound to nextButtonClick rather than shareFbButtonClick, so it advances without sharing
	 * anything.
	 */
	@GdxButton(style = "levelResultPopupNextFbButton", skin = "digger")
	@Click(method = "nextButtonClick")
	public ButtonExFocusing nextFbButton;

	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;
	/**
	 * Running value and per-tick step for a count-up. They are reused first for the level score
	 * and then for coins, so each count-up resets both before its first tick.
	 */
	private int score;
	private int addScore;
	private ClickListener nextClickListener;
	private ClickListener replayClickListener;
	private World world;
	/**
	 * Fetched in link. When it is non-null, the final step offers awards, share and
	 * next-with-share instead of next and replay.
	 */
	private Award awardGiven;
	/**
	 * Refreshed only when the coin count ends with no awards. Both the final step and the share
	 * handler read it afterwards.
	 */
	private CollectionItem currentCollectionItem;
	PreferencesApi.Entry<Integer> tipsEntry;

	/**
	 * Must run before the popup is shown: it hides every widget that the sequence reveals later,
	 * so a reused popup starts from the same state, and it queues the first step.
	 */
	@Override
	public void link(World model) {
		super.link(model);
		this.world = model;
		textTitle.visible = false;
		iconAwards.visible = awardsLabel.visible = false;
		replayButton.visible = nextButton.visible = shareFbButton.visible = nextFbButton.visible = awardsButton.visible = false;
		if (model.failed) {
			title.setRegion(gdxFactory.getTextureRegion("ui-game-level_result>textTryAgain"));
			// A zero-height cell collapses the caption row on a failed run, where textTitle is
			// never made visible.
			GdxHelper.getCell(textTitle).height(0);
			doneByDiamonds.visible = doneByMonsters.visible = false;
		} else {
			GdxHelper.getCell(textTitle).height(50);
			title.setRegion(gdxFactory.getTextureRegion("ui-game-level_result>textYouWin"));
			// Level indices are zero-based, so index 0 displays as "Level 1 complete!".
			textTitle.setText(String.format("Level %d complete!", model.level.index + 1));
		}
		// After 0.3 seconds the title's action calls call(title), which starts the chain.
		title.action(Sequence.$(Delay.$(0.3f), CallableAction.$(this)));

		diamondsLabel.visible = doneByDiamonds.visible = false;
		totalDiamondsLabel.setText(String.format("/%d", model.emeraldCount));

		doneByMonsters.visible = monstersLabel.visible = false;
		totalMonstersLabel.setText(String.format("/%d", model.info.mobCountTotal));

		levelScoreValue.setText(String.valueOf(0));
		// Best score and best stars start at their values from before this run, and later steps
		// replace them only if this run improved on them.
		bestScoreValue.setText(String.valueOf(model.initialArcadeBestScore));
		arcadeResultLevelBestStarRatingComponent.setStars(model.initialCompletedStars, false);
		arcadeResultLevelCurrentStarRatingComponent.setStars(0, false);
		coinsEarnedValue.setText(String.valueOf(0));

		locationUnlockedIcon.visible = false;
		// On a win that finishes the last level of a location, when another location follows and
		// the summed best score of its levels is still zero, the next location's unlock badge is
		// shown.
		if (!model.failed) {
			LevelApi levelApi = apiHolder.getLevelApi();
			boolean isLastLocationLevel = levelApi.isLastLocationLevel(model.level);
			boolean isLasLocation = levelApi.isLastLocation(model.level.location);
			if (isLastLocationLevel && !isLasLocation) {
				Location location = levelApi.getLocation(model.level.location.locationInfo.index + 1);
				if (getTotalBestScore(location) == 0) {
					String regionName = "ui-game-level_result>" + location.locationInfo.name + "Unlocked";
					locationUnlockedIcon.setRegion(gdxFactory.getTextureRegion(regionName));
					locationUnlockedIcon.visible = true;
				}
			}
		}
		iconCollection.visible = collectionButton.visible = doneCollection.visible = false;
		// Taken here so the final step already knows whether to offer award sharing.
		awardGiven = apiHolder.getAwardApi().getFirstNewAward();
	}

	@Override
	public Actor call(Actor caller) {
		if (caller.equals(title)) {
			// On failure the caption stays hidden and an immediate callback on textTitle moves
			// straight on to the emerald count.
			if (world.failed) {
				textTitle.action(CallableAction.$(this));
			} else {
				textTitle.visible = true;
				// A zero-length FadeOut makes the label transparent at once, so the FadeIn starts
				// from invisible.
				textTitle.action(Sequence.$(
						FadeOut.$(0.0f),
						FadeIn.$(0.5f),
						CallableAction.$(this)));
			}
		} else if (caller.equals(textTitle)) {
			diamondsLabel.visible = true;
			diamondsLabel.setText(String.format("%d", world.emeraldCollectedCount));
			diamondsLabel.action(Sequence.$(FadeOut.$(0.0f), FadeIn.$(0.5f), CallableAction.$(this)));
		} else if (caller.equals(diamondsLabel)) {
			monstersLabel.visible = true;
			monstersLabel.setText(String.format("%d", world.mobCountDestroyed));
			monstersLabel.action(Sequence.$(FadeOut.$(0.0f), FadeIn.$(0.5f), CallableAction.$(this)));
		} else if (caller.equals(monstersLabel)) {
			if (!world.failed) {
				if (world.completion == Level.Completion.EMERALDS) {
					doneByDiamonds.visible = true;
					doneByDiamonds.action(Sequence.$(ScaleTo.$(1.2f, 1.2f, 0.1f), ScaleTo.$(1.0f, 1.0f, 0.2f), CallableAction.$(this)));
				} else {
					doneByMonsters.visible = true;
					doneByMonsters.action(Sequence.$(ScaleTo.$(1.2f, 1.2f, 0.1f), ScaleTo.$(1.0f, 1.0f, 0.2f), CallableAction.$(this)));
				}
			} else {
				// A failed run shows no tick, but an immediate callback on doneByMonsters still
				// moves the chain on to the score step.
				doneByMonsters.action(CallableAction.$(this));
			}
		} else if (caller.equals(doneByDiamonds) || caller.equals(doneByMonsters)) {
			score = 0;
			levelScoreValue.action(CallableAction.$(this));
			// The step is roughly a tenth of the score, so the count-up takes about ten ticks of
			// 0.04 seconds. For example, a score of 1000 rises by about 100 per tick.
			addScore = (int) (world.score * 0.04f / 0.4f);
		} else if (caller.equals(levelScoreValue)) {
			score += addScore;
			// A score too small to give a non-zero step jumps straight to the final value.
			// Otherwise the last partial step is replaced by the exact world.score.
			if (score < world.score && addScore > 0) {
				levelScoreValue.action(Sequence.$(Delay.$(0.04f), CallableAction.$(this)));
				levelScoreValue.setText(String.valueOf(score));
			} else {
				levelScoreValue.setText(String.valueOf(world.score));
				// Only a new best fades the old best out before the next branch swaps in the
				// stored best. Otherwise the callback fires at once.
				if (world.score > world.initialArcadeBestScore) {
					bestScoreValue.action(Sequence.$(FadeOut.$(0.5f), CallableAction.$(this)));
				} else {
					bestScoreValue.action(CallableAction.$(this));
				}
			}
		} else if (caller.equals(bestScoreValue)) {
			// Shows the level's stored bestScore rather than world.score, fading it back in while
			// the coin count-up starts.
			bestScoreValue.setText(String.valueOf(world.level.bestScore));
			bestScoreValue.action(FadeIn.$(0.5f));
			coinsEarnedValue.action(CallableAction.$(this));
			score = 0;
			// Same count-up as the level score: about a tenth of the coins per 0.04-second tick,
			// with the same zero-step shortcut.
			addScore = (int) (world.coins * 0.04f / 0.4f);
		} else if (caller.equals(coinsEarnedValue)) {
			score += addScore;
			if (score < world.coins && addScore > 0) {
				coinsEarnedValue.setText(String.valueOf(score));
				coinsEarnedValue.action(Sequence.$(Delay.$(0.04f), CallableAction.$(this)));
			} else {
				coinsEarnedValue.setText(String.valueOf(world.coins));
				// With awards earned, the awards icon fades out and its own branch shows the count
				// and then starts the stars. Without awards, the current collection item is
				// checked and the stars start here.
				if (world.awards > 0) {
					iconAwards.action(Sequence.$(FadeOut.$(0.5f), CallableAction.$(this)));
				} else {
					currentCollectionItem = apiHolder.getCollectionApi().getCurrentCollectionItem();
					if (currentCollectionItem != null && currentCollectionItem.isExcavated()) {
						iconCollection.visible = true;
						iconCollection.action(FadeIn.$(0.5f));
						doneCollection.visible = currentCollectionItem.isItemCompletedCollection;
					}
					arcadeResultLevelCurrentStarRatingComponent.setStars(world.stars, true);
					// Waits 0.45 seconds after setting the current stars before the best-stars
					// branch runs.
					arcadeResultLevelCurrentStarRatingComponent.action(Sequence.$(Delay.$(0.45f), CallableAction.$(this)));
				}
			}
		} else if (caller.equals(iconAwards)) {
			iconAwards.visible = true;
			iconAwards.action(FadeIn.$(0.5f));
			awardsLabel.setText(String.format("+%d", world.awards));
			awardsLabel.visible = true;
			awardsLabel.action(FadeIn.$(0.5f));
			arcadeResultLevelCurrentStarRatingComponent.setStars(world.stars, true);
			arcadeResultLevelCurrentStarRatingComponent.action(Sequence.$(Delay.$(0.45f), CallableAction.$(this)));
		} else if (caller.equals(arcadeResultLevelCurrentStarRatingComponent)) {
			// Best stars are raised only when this run earned more than were completed before it.
			// Either way, the best component then calls back to reveal the buttons.
			if (world.initialCompletedStars < world.stars) {
				arcadeResultLevelBestStarRatingComponent.setStars(world.stars, true);
				arcadeResultLevelBestStarRatingComponent.action(Sequence.$(Delay.$(0.45f), CallableAction.$(this)));
			} else {
				arcadeResultLevelBestStarRatingComponent.action(CallableAction.$(this));
			}
		} else if (caller.equals(arcadeResultLevelBestStarRatingComponent)) {
			// A new award offers the awards screen, share and next. Otherwise a completed
			// collection offers share and next, and anything else offers next and replay. The
			// collections button is added whenever the current item has been excavated.
			if (awardGiven != null) {
				awardsButton.visible = true;
				awardsButton.action(FadeIn.$(0.5f));
				nextFbButton.visible = true;
				nextFbButton.action(FadeIn.$(0.5f));
				shareFbButton.visible = true;
				shareFbButton.action(FadeIn.$(0.5f));
			} else {
				if (currentCollectionItem != null && currentCollectionItem.isExcavated()) {
					collectionButton.visible = true;
					collectionButton.action(FadeIn.$(0.5f));
				}
				if (doneCollection.visible) {
					shareFbButton.visible = true;
					shareFbButton.action(FadeIn.$(0.5f));
					nextFbButton.visible = true;
					nextFbButton.action(FadeIn.$(0.5f));
				} else {
					nextButton.visible = true;
					nextButton.action(FadeIn.$(0.5f));
					replayButton.visible = true;
					replayButton.action(FadeIn.$(0.5f));
				}

			}
		}
		return caller;
	}

	/**
	 * Owner-supplied handler that nextButtonClick forwards to. While it is null, both next buttons
	 * do nothing.
	 */
	public void setNextClickListener(ClickListener listener) {
		nextClickListener = listener;
	}

	public void setReplayClickListener(ClickListener listener) {
		replayClickListener = listener;
	}

	/**
	 * Sums bestScore over every level the level API returns for the location, giving zero for a
	 * location whose levels all have zero best score.
	 */
	private int getTotalBestScore(Location location) {
		int locationBestScore = 0;
		for (Level level : apiHolder.getLevelApi().getLevels(location)) {
			locationBestScore += level.bestScore;
		}
		return locationBestScore;
	}

	public void nextButtonClick() {
		if (nextClickListener != null) {
			nextClickListener.click(nextButton, 0.0f, 0.0f);
		}
	}

	/**
	 * Shares the new award if there is one, or else the collection when its completion tick is
	 * showing, then advances exactly like the next button.
	 */
	public void shareFbButtonClick() {
		if (awardGiven != null) {
			apiHolder.getDiggerFacebookApi().share(awardGiven);
		} else if (currentCollectionItem != null && doneCollection.visible) {
			apiHolder.getDiggerFacebookApi().share(currentCollectionItem.collection);
		}
		nextButtonClick();
	}

	public void replayButtonClick() {
		if (replayClickListener != null) {
			replayClickListener.click(replayButton, 0.0f, 0.0f);
		}
	}

	@Override
	public void createFocusTransferSystem() {
		awardsButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, null, replayButton, null, null, collectionButton);
		replayButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, awardsButton, nextButton, collectionButton, null, shareFbButton);
		shareFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, awardsButton, nextButton, collectionButton, null, replayButton);
		nextButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, replayButton, null, collectionButton, null, nextFbButton);
		nextFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, replayButton, null, collectionButton, null, nextButton);
		collectionButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, null, null, nextButton, nextFbButton);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean upDownPressed) {
		// Only up or down keys yield a default focus. It is looked up through nextButton's
		// dispatcher, because nextButton itself may be hidden in favour of nextFbButton.
		return upDownPressed ? nextButton.getFocusDispatcher().findVisibleControl(nextButton) : null;
	}

}
