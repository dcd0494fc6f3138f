/*
 * Main menu screen: each button is bound by @GdxButton and @Click, some opening a screen named in
 * the annotation and others matched by a ...Click method here. Arcade and survival store a play
 * mode in the level API and then open LocationSelectionScreen, which branches on that mode. Each
 * show refreshes the new-award indicator and the Facebook sign-in/sign-out pair, and the first
 * show schedules a single daily-bonus check that may switch to DailyBonusScreen. The more-games
 * button is throttled through the scheduled executor, and back with no popup open asks for exit
 * confirmation.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.PlayMode;
import com.cm.digger.view.gdx.DiggerViewDebugSettings;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.components.ExitConfirmationPopup;
import com.cm.digger.view.gdx.components.common.CoinsIndicatorComponent;
import com.cm.digger.view.gdx.flurry.DiggerFlurryConsumer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.ChartBoostApi;
import lorvario.common.gdx.api.FacebookApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.LangHelper;

public class MainScreen extends AbstractScreen {

	// ////////////////////////////////////////////////
	// /////////////////// GUI ////////////////////////
	// ////////////////////////////////////////////////

	@Autowired
	public ApiHolder apiHolder;

	@Autowired
	public ChartBoostApi chartBoostApi;

	@Autowired
	public SystemApi systemApi;

	@Preferences
	public DiggerViewDebugSettings debugSettings;

	@Autowired
	public DiggerFlurryConsumer flurryConsumer;

	@Autowired("ui-game-awards>newIndicator")
	public Image newAwardIndicator;

	@Autowired("ui-game-common-rgb>commonScreenBg")
	public Image bgImage;

	@Autowired
	public CoinsIndicatorComponent coinsIndicatorComponent;

	@Autowired
	public ExitConfirmationPopup exitConfirmationPopup;

	@GdxButton(style = "arcadeButton", skin = "digger")
	@Click
	public ButtonExFocusing arcadeButton;

	@GdxButton(style = "awardsButton", skin = "digger")
	@Click(screen = AwardsScreen.class)
	public ButtonExFocusing awardsButton;

	@GdxButton(style = "collectionsButton", skin = "digger")
	@Click(screen = CollectionsScreen.class)
	public ButtonExFocusing collectionsButton;

	@GdxButton(style = "helpButton", skin = "digger")
	@Click(screen = HelpScreen.class)
	public ButtonExFocusing helpButton;

	@GdxButton(style = "facebookLikeButton", skin = "digger")
	@Click
	public ButtonExFocusing likeButton;

	@GdxButton(style = "moreGamesButton", skin = "digger")
	@Click
	public ButtonExFocusing moreGamesButton;

	@GdxButton(style = "survivalButton", skin = "digger")
	@Click
	public ButtonExFocusing survivalButton;

	@GdxButton(style = "settingsButton", skin = "digger")
	@Click(screen = SettingsScreen.class)
	public ButtonExFocusing settingsButton;

	@GdxButton(style = "facebookSignInButton", skin = "digger")
	@Click
	public ButtonExFocusing signInButton;

	@GdxButton(style = "facebookSignOutButton", skin = "digger")
	@Click
	public ButtonExFocusing signOutButton;

	@Autowired
	public ScheduledExecutorService executor;

	// ////////////////////////////////////////////////
	// ////// CONTROL FIELDS //////////
	// ////////////////////////////////////////////////

	private boolean isDailyBonusChecked = false;
	/**
	 * Gate for the more-games button: cleared on a click and set back to true by
	 * moreAppsButtonUnlocker four seconds later.
	 */
	private boolean allowMoreAppsClick = true;

	// ////////////////////////////////////////////////
	// ////////// CONSTRUCTORS METHODS ///////////
	// ////////////////////////////////////////////////

	@Override
	public void init() {
		super.init();
		// The interstitial is cached once, when the screen is initialised, not on each show.
		chartBoostApi.cacheInterstitial();

	}

	// ////////////////////////////////////////////////
	// /////// GUI FOCUSING INFRASTRUCTURE ///////
	// ////////////////////////////////////////////////

	private void initFocusDispatchers() {
		// Each control gets its focus neighbours; sign-in and sign-out name each other in the last
		// slot, and only one of them is visible at a time.
		settingsButton.initFocusDispatcher(ANGLE_BOTTOM_RIGHT, null, null, awardsButton, null,
		    arcadeButton, null);
		awardsButton.initFocusDispatcher(ANGLE_BOTTOM_RIGHT,
		    null, settingsButton, collectionsButton, null, arcadeButton, null);
		collectionsButton.initFocusDispatcher(ANGLE_BOTTOM_LEFT, null, awardsButton, helpButton, null,
		    arcadeButton, null);
		helpButton.initFocusDispatcher(ANGLE_BOTTOM_LEFT, null, collectionsButton,
		    coinsIndicatorComponent, null, arcadeButton, null);
		coinsIndicatorComponent.initFocusDispatcher(ANGLE_BOTTOM_LEFT, null, helpButton, null, null,
		    survivalButton, null);
		// Arcade is the default focus control, and most buttons name it as a neighbour, so focus
		// can get back to it from most of the menu.
		arcadeButton.initFocusDispatcher(ANGLE_BOTTOM_LEFT_OVERLAPPING, null, null, survivalButton,
		    collectionsButton, likeButton, null);
		survivalButton.initFocusDispatcher(ANGLE_BOTTOM_LEFT_OVERLAPPING, null, arcadeButton, null,
		    coinsIndicatorComponent, moreGamesButton, null);
		signInButton.initFocusDispatcher(ANGLE_TOP_RIGHT, null, null, likeButton, arcadeButton,
		    null, signOutButton);
		signOutButton.initFocusDispatcher(ANGLE_TOP_RIGHT, null, null, likeButton, arcadeButton,
		    null, signInButton);
		likeButton.initFocusDispatcher(ANGLE_TOP_RIGHT, null, signInButton, moreGamesButton,
		    arcadeButton, null, null);
		moreGamesButton.initFocusDispatcher(ANGLE_TOP_LEFT, null,
		    likeButton, null, survivalButton, null, null);

	}

	@Override
	public FocusableControl getDefaultTopLevelFocusingControl(boolean uiFocusMode) {
		if (!uiFocusMode)
			return null;
		// The focus links are built only when a default control is requested in UI focus mode;
		// otherwise null is returned.
		initFocusDispatchers();
		return arcadeButton;
	}

	// ////////////////////////////////////////////////
	// ////////////// PRIVATE METHODS //////////////
	// ////////////////////////////////////////////////

	@Override
	public void showInternal() {
		// The indicator shows only when at least one award is counted as new, e.g. a count of 0
		// hides it and 3 shows it.
		newAwardIndicator.visible = (apiHolder.getAwardApi().getNewAwardsCount() > 0);
		// Button visibility is re-read from the Facebook authorization state on every show.
		refreshFacebookButtons();
		super.showInternal();

		// The flag is set before scheduling, so the daily-bonus check is queued only on the first
		// show of this screen instance.
		if (!isDailyBonusChecked) {
			isDailyBonusChecked = true;
			schedule(new Runnable() {

				public void run() {
					/* debug purpose only */
					if (debugSettings.dailyBonusCheatEnabled) {
						// 5 * 60 * 1000 is 300000, five minutes if the interval is in
						// milliseconds, used only when the debug cheat setting is on.
						apiHolder.getDailyBonusApi().setDailyBonusIntervalTime(
						    5 * 60 * 1000);
					}

					// The screen changes to DailyBonusScreen only when the daily bonus API reports
					// a bonus available; otherwise the menu stays.
					if (apiHolder.getDailyBonusApi().isDailyBonusAvailable()) {
						screenManager.setScreen(DailyBonusScreen.class);
					}
				}
			});
		}

	}

	private void refreshFacebookButtons() {
		// Exactly one of the two Facebook buttons is visible: sign-out when authorized, sign-in
		// otherwise.
		signOutButton.visible = apiHolder.getDiggerFacebookApi().isAuthorized();
		signInButton.visible = !signOutButton.visible;
	}

	// ////////////////////////////////////////////////
	// ///// LISTENER IMPLEMENTATION METHODS ///////
	// ////////////////////////////////////////////////

	public void arcadeButtonClick() {
		// The play mode must be stored before the switch, because LocationSelectionScreen reads it
		// when a location is clicked.
		apiHolder.getLevelApi().setPlayMode(PlayMode.ARCADE);
		screenManager.setScreen(LocationSelectionScreen.class);
	}

	public void survivalButtonClick() {
		apiHolder.getLevelApi().setPlayMode(PlayMode.SURVIVAL);
		screenManager.setScreen(LocationSelectionScreen.class);
	}

	public void signInButtonClick() {
		// Complete, cancel and fail all refresh the buttons, so their visibility follows whatever
		// authorization state results.
		apiHolder.getDiggerFacebookApi().authorize(new FacebookApi.FacebookListener() {

			public void onComplete(String response) {
				refreshFacebookButtons();
			}

			public void onCancel() {
				refreshFacebookButtons();
			}

			public void onFail(FacebookApi.ErrorMessage errorMessage) {
				refreshFacebookButtons();
			}
		});
	}

	public void signOutButtonClick() {
		// The buttons are refreshed right after logout, as logout takes no listener.
		apiHolder.getDiggerFacebookApi().logout();
		refreshFacebookButtons();
	}

	public void likeButtonClick() {
		// The page address comes from the facebookAppPageUrl system property, passed through
		// LangHelper.nvl, and is opened via systemApi.openFile.
		String url = LangHelper.nvl(System.getProperty("facebookAppPageUrl"));
		systemApi.openFile(url);
	}

	public void moreGamesButtonClick() {
		// A second tap within four seconds finds the gate false and does nothing, e.g. taps at 0 s
		// and 2 s show more apps once.
		if (allowMoreAppsClick) {
			allowMoreAppsClick = false;
			// The unlocker is scheduled before more apps is shown, so the gate reopens after four
			// seconds whatever showMoreApps does.
			executor.schedule(moreAppsButtonUnlocker, 4, TimeUnit.SECONDS);
			chartBoostApi.showMoreApps();
		}
	}

	// ////////////////////////////////////////////////
	// ///////// SERVICE METHODS ///////////
	// ////////////////////////////////////////////////

	final Runnable moreAppsButtonUnlocker = new Runnable() {

		// Runs on the scheduled executor and only reopens the more-games gate.
		public void run() {
			allowMoreAppsClick = true;
		}
	};

	@Override
	public boolean onBack() {
		// Back with no popup open shows the exit-app confirmation and reports the event as
		// handled; with a popup open the base screen handles it.
		if (getPopup() == null) {
			exitConfirmationPopup
			    .setConfiramtionType(ExitConfirmationPopup.ConfirmationType.EXIT_APP);
			showPopup(exitConfirmationPopup);
			return true;
		}
		return super.onBack();
	}

}
