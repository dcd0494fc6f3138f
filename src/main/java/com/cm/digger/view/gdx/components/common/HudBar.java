/*
 * In-game bar showing the level code, the score, up to four spare-life animations, a collection
 * bag and a pause button. It listens to world and collection events from init to destroy. It
 * listens to player events only between world load and world destroy, set up either in init when a
 * world already exists or on EVENT_WORLD_LOADED. Spare lives are kept on a stack: the first is
 * added by initSpareLives, each finished add animation reveals the next through
 * playerStateChanged, and lives-updated events push or pop one life at a time.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.Repeat;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.collections.CollectionApi;
import com.cm.digger.api.player.PlayerApi;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.view.gdx.components.world.PausePopup;
import com.cm.digger.view.gdx.components.world.navigation.KeyInputProcessor;

import java.util.Stack;

import lorvario.animation.v2.Player;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.event.IEvent;

@Bean
public class HudBar extends AbstractComponent implements Player.Listener {
	@Autowired public ApiHolder apiHolder;
	@Autowired public GdxFactory gdxFactory;

	@Autowired public Image bgImage;

	@GdxLabel(skin = "digger", style = "digger-32-white-533829")
	public Label levelValueLabel;
	@GdxLabel(skin = "digger", style = "digger-32-white-533829", holder = "Player.score")
	public Label scoreValueLabel;
	@Autowired(value = "gameTimeAnimations") public PlayerGdxAdapter firstSpareLive;
	@Autowired(value = "gameTimeAnimations") public PlayerGdxAdapter secondSpareLive;
	@Autowired(value = "gameTimeAnimations") public PlayerGdxAdapter thirdSpareLive;
	@Autowired(value = "gameTimeAnimations") public PlayerGdxAdapter fourthSpareLive;
	@Autowired(value = "gameTimeAnimations") public PlayerGdxAdapter collectionBag;
	/**
	 * Spare-life adapters currently shown, in push order from first to fourth. It stays null until
	 * initSpareLives runs outside bonus mode.
	 */
	private Stack<PlayerGdxAdapter> currentSpareLives;


	@Click @GdxButton(icon = "ui-game-common>pause")
	public ButtonEx pauseButton;
	@Autowired public PausePopup pausePopup;

	/**
	 * Makes the initial spare-life setup run once per world; it is cleared on
	 * EVENT_WORLD_DESTROYED.
	 */
	private boolean liveInitialAnimationPlayed = false;

	private KeyInputProcessor keyInputProcessor;
	/**
	 * Spare-life count recorded at the last init or finished animation; -1 before either.
	 */
	private int lastUsedLiveCount = -1;

	private static final String LIFE_ADD = "_lifeAdd";
	private static final String LIFE_DELETE = "_lifeDelete";
	private static final String COLLECTION_BAG_IDLE = "_bagIdle";
	private static final String COLLECTION_BAG_ITEM_FOUND = "_bagCollected";

	@Override
	public void init() {
		super.init();

		// Removed again in destroy. Player events are subscribed separately for each world.
		apiHolder.getWorldApi().addEventConsumer(this);
		apiHolder.getCollectionApi().addEventConsumer(this);

		addActor(firstSpareLive);
		// Only the four life adapters get this listener, so only life animations reach
		// playerStateChanged.
		firstSpareLive.listeners().add(this);

		addActor(secondSpareLive);
		secondSpareLive.listeners().add(this);

		addActor(thirdSpareLive);
		thirdSpareLive.listeners().add(this);

		addActor(fourthSpareLive);
		fourthSpareLive.listeners().add(this);

		addActor(collectionBag);
		collectionBag.play(COLLECTION_BAG_IDLE);

		// If the HUD is created while a world already exists, it is set up now as on
		// EVENT_WORLD_LOADED. Otherwise EVENT_WORLD_LOADED sets it up.
		if (apiHolder.getWorldApi().getWorld() != null) {
			String bgRegionName = "ui-game-" + apiHolder.getWorldApi().getWorld().level.location.locationInfo.name + "-rgb>Sky";
			bgImage.setRegion(gdxFactory.getTextureRegion(bgRegionName));
			// Created once and then kept across later worlds.
			if (keyInputProcessor == null) {
				keyInputProcessor = new KeyInputProcessor(apiHolder.getWorldApi(), inputManager);
			}
			updateLevelLabel();
			apiHolder.getPlayerApi().addEventConsumer(this);
		}
	}

	@Override
	public void destroy() {
		super.destroy();

		apiHolder.getWorldApi().removeEventConsumer(this);
		apiHolder.getCollectionApi().removeEventConsumer(this);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);

		if (event.is(PlayerApi.EVENT_PLAYER_LIVES_UPDATED)) {
			updateSpareLives();
		} else if (event.is(PlayerApi.EVENT_PLAYER_LIVE_ADDED_BY_POINTS)) {
			// Pulses the score three times. Each cycle scales to 1.5x while fading to 0.5 over
			// 0.2s, then returns to 1x at full opacity over 0.4s, 1.8s in total.
			scoreValueLabel.action(
				Repeat.$(
					Sequence.$(
						Parallel.$(
							ScaleTo.$(1.5f, 1.5f, 0.2f),
							FadeTo.$(0.5f, 0.2f)
						),
						Parallel.$(
							ScaleTo.$(1, 1, 0.4f),
							FadeTo.$(1, 0.4f)
						)
					), 3
				)
			);
		} else if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
			String bgRegionName = "ui-game-" + apiHolder.getWorldApi().getWorld().level.location.locationInfo.name + "-rgb>Sky";
			bgImage.setRegion(gdxFactory.getTextureRegion(bgRegionName));
			if (keyInputProcessor == null) {
				keyInputProcessor = new KeyInputProcessor(apiHolder.getWorldApi(), inputManager);
			}

			updateLevelLabel();

			apiHolder.getPlayerApi().addEventConsumer(this);

		} else if (event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
			// Player events stop with the world. Clearing the guard and stopping the life
			// animations lets the next unpause replay the initial life setup.
			apiHolder.getPlayerApi().removeEventConsumer(this);

			liveInitialAnimationPlayed = false;

			firstSpareLive.stop();
			secondSpareLive.stop();
			thirdSpareLive.stop();
			fourthSpareLive.stop();
		} else if (event.is(WorldApi.EVENT_PAUSE_TOGGLED)) {
			// The pause button is hidden while the world is paused.
			pauseButton.visible = !apiHolder.getWorldApi().isPaused();
			if (!apiHolder.getWorldApi().isPaused()) {
				initSpareLives();
			}
			// Argument 0 must be a Boolean. Only when it is true is the pause popup toggled: it is
			// shown if no popup or a different popup is up, and hidden if it is already the one
			// showing.
			if ((Boolean) event.getArg(0)) {
				PopupView popup = getScreenStage().getPopup();
				if (popup == null || popup.content != pausePopup) {
					showPopup(pausePopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
				} else {
					hidePopup();
				}
			}
		} else if (event.is(CollectionApi.EVENT_PREFIX_COLLECTION_ITEM_EXCAVATED)) {
			collectionBag.play(COLLECTION_BAG_ITEM_FOUND);
		}
	}

	private void initSpareLives() {
		// Hides all four lives, then outside bonus mode starts a fresh stack holding the first
		// life, if any spare exists. In bonus mode nothing further happens and the guard stays
		// unset, so a later call tries again.
		if (!liveInitialAnimationPlayed) {
			// These locals shadow the fields but refer to the same adapters.
			PlayerGdxAdapter firstSpareLive = this.firstSpareLive;
			PlayerGdxAdapter secondSpareLive = this.secondSpareLive;
			PlayerGdxAdapter thirdSpareLive = this.thirdSpareLive;

			fourthSpareLive.visible
				= thirdSpareLive.visible
				= secondSpareLive.visible
				= firstSpareLive.visible
				= false;

			if (apiHolder.getWorldApi().getWorld().bonusMode == null) {
				// For example, 3 lives gives 2 spares, so only the first appears now; its finished
				// animation brings in the second.
				lastUsedLiveCount = getUsedLiveCount();
				currentSpareLives = new Stack<>();
				if (lastUsedLiveCount > 0) {
					firstSpareLive.visible = true;
					firstSpareLive.play(LIFE_ADD);
					currentSpareLives.push(firstSpareLive);
				}

				liveInitialAnimationPlayed = true;
			}
		}
	}

	private void updateLevelLabel() {
		levelValueLabel.setText(apiHolder.getWorldApi().getWorldCode());
	}

	/**
	 * Makes at most one change per event. It pops the top life when fewer spares remain than are
	 * shown, or pushes the life for the new count when there are more. For example, 2 shown and
	 * lives dropping to 2 gives usedLives 1, so the second life plays its delete animation.
	 */
	private void updateSpareLives() {
		if (currentSpareLives == null) {
			initSpareLives();
			// Still null in bonus mode, so the event is ignored.
			if (currentSpareLives == null) {
				return;
			}
		}
		int usedLives = getUsedLiveCount();
		// This is -1 when the player has zero lives, and then nothing changes.
		if (usedLives >= 0) {
			if (usedLives < currentSpareLives.size()) {
				currentSpareLives.pop().play(LIFE_DELETE);
			} else if (usedLives > currentSpareLives.size()) {
				// Counts above 4 match no case and add nothing.
				switch (usedLives) {
					case 1:
						firstSpareLive.visible = true;
						firstSpareLive.play(LIFE_ADD);
						currentSpareLives.push(firstSpareLive);
						break;
					case 2:
						secondSpareLive.visible = true;
						secondSpareLive.play(LIFE_ADD);
						currentSpareLives.push(secondSpareLive);
						break;
					case 3:
						thirdSpareLive.visible = true;
						thirdSpareLive.play(LIFE_ADD);
						currentSpareLives.push(thirdSpareLive);
						break;
					case 4:
						fourthSpareLive.visible = true;
						fourthSpareLive.play(LIFE_ADD);
						currentSpareLives.push(fourthSpareLive);
						break;
				}
			}
		}
	}

	private int getUsedLiveCount() {
		// Lives not currently in play: for example, 3 lives gives 2.
		return apiHolder.getPlayerApi().getPlayer().lives.getValue().intValue() - 1;
	}

	public void pauseButtonClick() {
		apiHolder.getWorldApi().togglePaused(true);
	}

	public void pauseWorld() {
		// Makes the same call as pauseButtonClick.
		apiHolder.getWorldApi().togglePaused(true);
	}

	@Override
	public void playerStateChanged(Player player) {
		// Chains the life reveals: when one adapter's animation finishes, the next is shown if the
		// latest count calls for it. With 3 spares, first finishes and shows second (3>1), second
		// finishes and shows third (3>2), third finishes and shows nothing (3 is not >3).
		if (player.isFinished()) {
			lastUsedLiveCount = getUsedLiveCount();

			if (player == firstSpareLive.player) {
				if (lastUsedLiveCount > 1) {
					secondSpareLive.visible = true;
					secondSpareLive.play(LIFE_ADD);
					currentSpareLives.push(secondSpareLive);
				}
			}
			if (player == secondSpareLive.player) {
				if (lastUsedLiveCount > 2) {
					thirdSpareLive.visible = true;
					thirdSpareLive.play(LIFE_ADD);
					currentSpareLives.push(thirdSpareLive);
				}
			}
			if (player == thirdSpareLive.player) {
				if (lastUsedLiveCount > 3) {
					fourthSpareLive.visible = true;
					fourthSpareLive.play(LIFE_ADD);
					currentSpareLives.push(fourthSpareLive);
				}
			}
		}
	}
}
