/*
 * Shows the result of a survival or bonus level as a chain of animations that each hand control to
 * the next step. link fills every label from the World model, hides the tick marks, counters and
 * buttons, and starts a delay on the title. Each step ends with a CallableAction that calls call
 * with the finished actor, and call branches on that actor to start the next step: title, heading,
 * gems, monsters, tick, level-score count-up, run-score count-up, best run, coins, then buttons.
 * The fields score and addScore are shared by the three count-ups and are reset before each one.
 * The click methods forward to listeners that the owner sets, and the share methods post through
 * the API before moving on.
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
import com.cm.digger.model.awards.Award;
import com.cm.digger.model.collections.CollectionItem;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.world.World;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.AwardsScreen;
import com.cm.digger.view.gdx.screens.CollectionsScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.action.CallableAction;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

/**
 * Implementing Callable.CRP lets CallableAction.$(this) call call with the actor whose action just
 * finished, which drives the whole display.
 */
public class SurvivalLevelResultPopup extends ModelAwareComponent<World> implements Callable.CRP<Actor, Actor> {

	@Autowired
	public ApiHolder apiHolder;
	
	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;
	
	@GdxLabel(skin = "digger", style = "digger-icons-30")
	public Label textTitle;
	
	@Autowired
	public GdxFactory gdxFactory;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Run score")
	public Label runScoreText;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Best run")
	public Label bestRunText;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Level score")
	public Label levelScoreText;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Coins earned")
	public Label coinsEarnedText;
	
	@Autowired("ui-game-level_result>textYouWin")
	public Image title;
	
	@Autowired("ui-game-level_result>monsterScore")
	public Image iconMonster;
	
	@Autowired("ui-game-level_result>resultMoney")
	public Image coinsIcon;
	
	@Autowired("ui-game-level_result>tickDone")
	public Image doneByDiamonds;
	
	@Autowired("ui-game-level_result>tickDone")
	public Image doneByMonsters;
	
	@Autowired("ui-game-level_result>tickDone")
	public Image doneCollection;
	
	@Autowired("ui-game-level_result>gemScore")
	public Image iconDiamond;
	
	@Autowired("ui-game-level_result>awardStatus")
	public Image iconAwards;
	
	@Autowired("ui-game-level_result>collectionBag")
	public Image iconCollection;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label diamondsLabel;
	
	/**
	 * The "/0" text is a placeholder; link always replaces it with the bonus count or "/total".
	 */
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "/0")
	public Label totalMonstersLabel;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "/0")
	public Label totalDiamondsLabel;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "0")
	public Label monstersLabel;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label awardsLabel;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "0")
	public Label bestRunValue;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label levelScoreValue;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label runScoreValue;
	
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label coinsEarnedValue;
	
	@Click
	@GdxButton(skin = "digger", style = "levelResultPopupNextButton")
	public ButtonExFocusing nextLevelButton;
	/**
	 * Set by setNextLevelClickListener and used by nextLevelButtonClick, which both
	 * nextLevelButton and nextLevelFbButton reach.
	 */
	private ClickListener nextLevelButtonClickListener;
	
	/**
	 * The Fb variants share the plain buttons' click methods, so both buttons of a pair do the
	 * same thing and only their visibility differs.
	 */
	@Click(method = "nextLevelButtonClick")
	@GdxButton(skin = "digger", style = "levelResultPopupNextButton")
	public ButtonExFocusing nextLevelFbButton;
	
	@Click
	@GdxButton(skin = "digger", style = "levelResultPopupNextButton")
	public ButtonExFocusing nextButton;
	private ClickListener nextButtonClickListener;
	
	@Click(method = "nextButtonClick")
	@GdxButton(skin = "digger", style = "levelResultPopupNextFbButton")
	public ButtonExFocusing nextFbButton;
	
	@Click
	@GdxButton(skin = "digger", style = "levelResultPopupShareFbButton")
	public ButtonExFocusing shareWinFbButton;
	
	@Click(method = "shareWinFbButtonClick")
	@GdxButton(skin = "digger", style = "levelResultPopupShareFbButton")
	public ButtonExFocusing shareLoseFbButton;
	
	@Click
	@GdxButton(skin = "digger", style = "levelResultPopupSaveButton")
	public ButtonExFocusing saveButton;
	private ClickListener saveButtonClickListener;
	
	@Click(method = "saveButtonClick")
	@GdxButton(skin = "digger", style = "levelResultPopupSaveButton")
	public ButtonExFocusing saveFbButton;
	
	@Click(screen = AwardsScreen.class)
	@GdxButton(skin = "digger", style = "levelResultPopupAwardsButton")
	public ButtonExFocusing awardsButton;
	
	@Click(screen = CollectionsScreen.class)
	@GdxButton(skin = "digger", style = "levelResultPopupCollectionsButton")
	public ButtonExFocusing collectionButton;

	/**
	 * addScore is total * SCORE_INCREASE_DELAY / SCORE_INCREASE_TIME, which is total / 10, so a
	 * count-up takes about ten steps 0.04 s apart, about 0.4 s in all.
	 */
	public static final float FADE_IN_TIME = 0.5F;
	public static final float SCORE_INCREASE_TIME = 0.4F;
	public static final float SCORE_INCREASE_DELAY = 0.04F;
	
	private World world;
	/**
	 * Step added to score on each count-up tick; it is truncated to an int, so totals under 10
	 * give 0.
	 */
	private int addScore;
	/**
	 * Running value shown during the current count-up; each stage resets it to that stage's start
	 * value.
	 */
	private int score;
	private boolean isBonusMode = false;
	private Award awardGiven;
	private CollectionItem currentCollectionItem;
	
	@Override
	public void link(World model) {
		super.link(model);
		this.world = model;
		
		// Bonus mode is decided only by whether world.bonusMode is set, and it changes labels,
		// icons and which steps run.
		isBonusMode = world.bonusMode != null;
		
		if (isBonusMode) {
			textTitle.setText("Bonus level");
			// In bonus mode the monster row shows the coin texture and counts gold piles instead.
			iconMonster.setRegion(gdxFactory.getTextureRegion("ui-game-level_result>resultMoney"));
			levelScoreText.setText("Bonus score");
			runScoreText.setText("Best bonus");
		} else {
			if (model.failed) {
				textTitle.setText("Better luck next time...");
			} else {
				textTitle.setText(String.format("%d levels run!", model.level.location.survivalLevel));
			}
			iconMonster.setRegion(gdxFactory.getTextureRegion("ui-game-level_result>monsterScore"));
			levelScoreText.setText("Level score");
			runScoreText.setText("Run score");
		}
		
		// When the level failed, the title image is hidden but its action still runs, so the chain
		// starts either way.
		title.visible = !model.failed;
		title.action(Sequence.$(Delay.$(0.3F), CallableAction.$(this)));
		
		// Hidden here; the title step makes it visible and fades it in.
		textTitle.visible = false;
		
		doneByDiamonds.visible = false;
		diamondsLabel.visible = false;
		
		// Bonus mode shows the collected count on its own; survival shows "/total" next to the
		// collected count filled in later by the gem step.
		if (isBonusMode) {
			totalDiamondsLabel.setText(String.format("%d", model.emeraldCollectedCount));
		} else {
			totalDiamondsLabel.setText(String.format("/%d", model.emeraldCount));
		}
		
		levelScoreValue.setText(String.valueOf(0));
		
		doneByMonsters.visible = false;
		monstersLabel.visible = false;
		
		if (isBonusMode) {
			totalMonstersLabel.setText(String.format("%d", model.goldPileCollectedCount));
		} else {
			totalMonstersLabel.setText(String.format("/%d", model.info.mobCountTotal));
		}
		
		if (isBonusMode) {
			runScoreValue.setText(String.valueOf(world.maxScore));
		} else {
			// Survival starts the run score at its value before this level, and the run count-up
			// adds world.score to it.
			runScoreValue.setText(String.valueOf(model.initialSurvivalScore));
		}
		// The best-run row exists only in survival mode.
		bestRunText.visible = bestRunValue.visible = !isBonusMode;
		
		if (!isBonusMode) {
			bestRunValue.setText(String.valueOf(model.initialSurvivalBestrun));
		}
		
		coinsEarnedValue.setText(String.valueOf(0));
		coinsEarnedValue.visible = true;
		
		awardsLabel.setText(String.valueOf(0));
		iconAwards.visible = awardsLabel.visible = false;
		
		// All buttons stay hidden until the final step picks which ones to show.
		awardsButton.visible = nextButton.visible = saveButton.visible = nextLevelButton.visible = false;
		nextLevelFbButton.visible = saveFbButton.visible = shareWinFbButton.visible = nextFbButton.visible = shareLoseFbButton.visible = false;
		iconCollection.visible = doneCollection.visible = collectionButton.visible = false;
		
		// Fetched now so that shareWinFbButtonClick can share it later.
		awardGiven = apiHolder.getAwardApi().getFirstNewAward();
	}
	
	// Each finished animation calls back here with its actor, which starts the next step of the result display.
	@Override
	public Actor call(Actor nodeActor) {
		// Only actors that end a step are matched here; an actor not listed falls through and is
		// returned unchanged.
		if (nodeActor.equals(title)) {
			textTitle.visible = true;
			// FadeOut.$(0) makes the actor transparent at once, so FadeIn animates from invisible.
			textTitle.action(Sequence.$(FadeOut.$(0), FadeIn.$(SurvivalLevelResultPopup.FADE_IN_TIME), CallableAction.$(this)));
		} else if (nodeActor.equals(textTitle)) {
			if (isBonusMode) {
				// Bonus mode skips the gem, monster and tick steps and goes straight to the
				// level-score count-up.
				score = 0;
				addScore = (int) (world.score * SCORE_INCREASE_DELAY / SCORE_INCREASE_TIME);
				levelScoreValue.action(CallableAction.$(this));
			} else {
				diamondsLabel.visible = true;
				diamondsLabel.setText(String.format("%d", world.emeraldCollectedCount));
				diamondsLabel.action(Sequence.$(FadeOut.$(0), FadeIn.$(FADE_IN_TIME), CallableAction.$(this)));
			}
		} else if (nodeActor.equals(diamondsLabel)) {
			monstersLabel.visible = true;
			monstersLabel.setText(String.format("%d", world.mobCountDestroyed));
			monstersLabel.action(Sequence.$(FadeOut.$(0), FadeIn.$(FADE_IN_TIME), CallableAction.$(this)));
		} else if (nodeActor.equals(monstersLabel)) {
			if (!world.failed) {
				if (world.completion == Level.Completion.EMERALDS) {
					doneByDiamonds.visible = true;
					doneByDiamonds.action(Sequence.$(ScaleTo.$(1.2F, 1.2F, 0.1F), ScaleTo.$(1, 1, 0.2F), CallableAction.$(this)));
				} else {
					doneByMonsters.visible = true;
					doneByMonsters.action(Sequence.$(ScaleTo.$(1.2F, 1.2F, 0.1F), ScaleTo.$(1, 1, 0.2F), CallableAction.$(this)));
				}
			} else {
				// A failed run shows no tick, but a callback is still started on doneByMonsters so
				// the next branch starts the score count-up.
				doneByMonsters.action(CallableAction.$(this));
			}
		} else if (nodeActor.equals(doneByDiamonds) || nodeActor.equals(doneByMonsters)) {
			// Start of the level-score count-up, for example world.score 1234 gives addScore 123.
			score = 0;
			addScore = (int) (world.score * SCORE_INCREASE_DELAY / SCORE_INCREASE_TIME);
			levelScoreValue.action(CallableAction.$(this));
		} else if (nodeActor.equals(levelScoreValue)) {
			score += addScore;
			// The addScore > 0 check ends the loop when world.score is under 10, since a zero step
			// would never reach the target. For 1234 it shows 123, 246 … 1230, then 1353 is not
			// below 1234, so it shows 1234.
			if (score < world.score && addScore > 0) {
				levelScoreValue.action(Sequence.$(Delay.$(SCORE_INCREASE_DELAY), CallableAction.$(this)));
				levelScoreValue.setText(String.valueOf(score));
			} else {
				levelScoreValue.setText(String.valueOf(world.score));
				if (isBonusMode) {
					// score is reset to the run score's start value before the run count-up.
					score = world.maxScore;
				} else {
					score = world.initialSurvivalScore;
				}
				runScoreValue.action(CallableAction.$(this));
			}
			addScore = (int) (world.score * SCORE_INCREASE_DELAY / SCORE_INCREASE_TIME);
		} else if (nodeActor.equals(runScoreValue)) {
			if (isBonusMode) {
				// Bonus mode has no count-up for the run row; a new high score is saved through
				// the player API and shown at once.
				if (world.score > world.maxScore) {
					apiHolder.getPlayerApi().setBagDodgerHighScore(world.score);
					runScoreValue.setText(String.valueOf(world.score));
				}
				coinsEarnedValue.action(CallableAction.$(this));
				score = 0;
				addScore = (int) (world.coins * SCORE_INCREASE_DELAY / SCORE_INCREASE_TIME);
			} else {
				score += addScore;
				// The survival target is initialSurvivalScore + world.score. For 5000 and 1234
				// with step 123 it shows 5123 … 6230, then 6353 passes the target and it shows
				// 6234.
				if (score < world.initialSurvivalScore + world.score && addScore > 0) {
					runScoreValue.action(Sequence.$(Delay.$(SCORE_INCREASE_DELAY), CallableAction.$(this)));
					runScoreValue.setText(String.valueOf(score));
				} else {
					runScoreValue.setText(String.valueOf(world.initialSurvivalScore + world.score));
					// If this run raised the stored best run, the old value fades out before the
					// next branch writes the new one; otherwise the callback fires at once.
					if (world.level.location.survivalBestRun > world.initialSurvivalBestrun) {
						bestRunValue.action(Sequence.$(FadeOut.$(FADE_IN_TIME), CallableAction.$(this)));
					} else {
						bestRunValue.action(CallableAction.$(this));
					}
				}
			}
		} else if (nodeActor.equals(bestRunValue)) {
			bestRunValue.setText(String.valueOf(world.level.location.survivalBestRun));
			// The best-run fade-in runs alongside the coin count-up, not before it.
			bestRunValue.action(FadeIn.$(FADE_IN_TIME));
			coinsEarnedValue.action(CallableAction.$(this));
			score = 0;
			addScore = (int) (world.coins * SCORE_INCREASE_DELAY / SCORE_INCREASE_TIME);
		} else if (nodeActor.equals(coinsEarnedValue)) {
			score += addScore;
			// Here the guard is score > 0: with a zero step score stays 0 and the final value is
			// shown at once. For 25 coins the step is 2, so it shows 2, 4 … 24, then 26 is not
			// below 25 and it shows 25.
			if (score < world.coins && score > 0) {
				coinsEarnedValue.setText(String.valueOf(score));
				coinsEarnedValue.action(Sequence.$(Delay.$(SCORE_INCREASE_DELAY), CallableAction.$(this)));
			} else {
				coinsEarnedValue.setText(String.valueOf(world.coins));
			}
			coinsEarnedValue.action(Delay.$(SCORE_INCREASE_DELAY));
			
			// This part runs on every pass of the coins branch, not only the last, so the award
			// fade-in and the button step start while the coins are still counting.
			if (world.awards > 0) {
				iconAwards.visible = awardsLabel.visible = true;
				awardsLabel.setText(String.format("+%d", world.awards));
				iconAwards.action(Sequence.$(FadeOut.$(0), FadeIn.$(FADE_IN_TIME)));
				awardsLabel.action(Sequence.$(FadeOut.$(0), FadeIn.$(FADE_IN_TIME)));
			}
			
			currentCollectionItem = apiHolder.getCollectionApi().getCurrentCollectionItem();
			// The collection bag appears only for an excavated item, with the tick only when that
			// item completed its collection.
			if (currentCollectionItem != null && currentCollectionItem.isExcavated()) {
				iconCollection.visible = true;
				doneCollection.visible = currentCollectionItem.isItemCompletedCollection;
			}
			
			// nextButton is only a trigger here; its callback shows the buttons for the outcome.
			nextButton.action(CallableAction.$(this));
		} else if (nodeActor.equals(nextButton)) {
			// The collections button shows only when there is no awards button and the current
			// item is excavated.
			awardsButton.visible = world.awards > 0;
			if (!awardsButton.visible && currentCollectionItem != null && currentCollectionItem.isExcavated()) {
				collectionButton.visible = true;
			}
			if (world.failed) {
				// On a failed run, awards swap the plain next button for the Fb next and
				// share-lose buttons.
				nextFbButton.visible = shareLoseFbButton.visible = awardsButton.visible;
				nextButton.visible = !nextFbButton.visible;
			} else {
				// On a win, awards or a completed collection swap next-level and save for their Fb
				// variants plus share-win.
				nextLevelFbButton.visible = saveFbButton.visible = shareWinFbButton.visible = awardsButton.visible || doneCollection.visible;
				nextLevelButton.visible = saveButton.visible = !nextLevelFbButton.visible;
			}
		}

		// The result is the same actor that was passed in.
		return nodeActor;
	}

	/**
	 * Called by the owner; until it is called, nextLevelButtonClick does nothing.
	 */
	public void setNextLevelClickListener(ClickListener l) {
		this.nextLevelButtonClickListener = l;
	}
	
	public void nextLevelButtonClick() {
		if (nextLevelButtonClickListener != null) {
			nextLevelButtonClickListener.click(nextLevelButton, 0, 0);
		}
	}
	
	public void setNextClickListener(ClickListener l) {
		this.nextButtonClickListener = l;
	}
	
	public void nextButtonClick() {
		if (nextButtonClickListener != null) {
			// nextLevelButton is passed as the source actor, with (0, 0) as coordinates.
			nextButtonClickListener.click(nextLevelButton, 0, 0);
		}
	}
	
	public void setSaveClickListener(ClickListener l) {
		this.saveButtonClickListener = l;
	}
	
	public void saveButtonClick() {
		if (saveButtonClickListener != null) {
			// Also passes nextLevelButton as the source actor, not saveButton.
			saveButtonClickListener.click(nextLevelButton, 0, 0);
		}
	}
	
	/**
	 * A new award is shared in preference to a completed collection, then the popup moves on the
	 * same way the plain next button for this outcome does.
	 */
	public void shareWinFbButtonClick() {
		if (awardGiven != null) {
			apiHolder.getDiggerFacebookApi().share(awardGiven);
		} else if (currentCollectionItem != null && doneCollection.visible) {
			apiHolder.getDiggerFacebookApi().share(currentCollectionItem.collection);
		}
		if (world.failed) {
			nextButtonClick();
		} else {
			nextLevelButtonClick();
		}
	}
	
	@Override
	public void createFocusTransferSystem() {
		// Each button gets a dispatcher naming its neighbours; buttons that share a place name
		// each other last, for example saveButton and saveFbButton.
		awardsButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, saveButton, null, null, collectionButton);

		saveButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, awardsButton, nextLevelButton, collectionButton, null, saveFbButton);
		saveFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, awardsButton, nextLevelButton, collectionButton, null, saveButton);
		
		nextButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, saveButton, null, collectionButton, shareWinFbButton, nextFbButton);
		nextFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, saveButton, null, collectionButton, shareWinFbButton, nextLevelFbButton);
		
		nextLevelFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, saveButton, null, collectionButton, shareWinFbButton, nextLevelButton);
		nextLevelButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, saveButton, null, collectionButton, shareWinFbButton, nextButton);
		
		collectionButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, null, null, nextLevelButton, nextFbButton);
		
		shareWinFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, saveButton, null, collectionButton, null, shareLoseFbButton);
		shareLoseFbButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, this, saveButton, null, collectionButton, null, shareWinFbButton);
		
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean keyboardControl) {
		// With keyboard control, nextButton's dispatcher looks for a visible control starting from
		// nextButton, since nextButton itself may be hidden; touch input gets no default focus.
		return keyboardControl ? (nextButton.getFocusDispatcher().findVisibleControl(nextButton)) : null;
	}

}
