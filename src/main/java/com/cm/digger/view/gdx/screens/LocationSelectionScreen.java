/*
 * Lists the level API's locations in a one-row table and reacts to a click according to whether
 * the location is locked and to the current play mode. An unlocked survival location starts a
 * level on WorldScreen, first asking whether to continue or restart when a saved survival level
 * exists. An unlocked arcade location opens LevelSelectionScreen, and a locked one opens the
 * unlock popup, whose callback unlocks it and goes on by play mode. The screen subscribes to level
 * API events in init and unsubscribes in destroy, and in between it shows the share popup when an
 * arcade location is unlocked by completing levels. Focus links between the HUD bar and the table
 * are set only when a default focus control is requested in UI focus mode.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.model.location.Location;
import com.cm.digger.view.gdx.components.common.LocationOrLevelHudBar;
import com.cm.digger.view.gdx.components.location.ContinueRestartConfirmationPopup;
import com.cm.digger.view.gdx.components.location.LocationItemComponent;
import com.cm.digger.view.gdx.components.location.LocationSharePopup;
import com.cm.digger.view.gdx.components.location.LocationUnlockPopup;

import java.util.List;

import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.IEvent;

public class LocationSelectionScreen extends AbstractScreen {

	@Autowired
	public ApiHolder apiHolder;

	@Autowired("ui-game-common-rgb>commonScreenBg")
	public Image bgImage;

	@Autowired
	public ContinueRestartConfirmationPopup continueRestartConfirmationPopup;

	@Autowired(id = "locationHudBar")
	public LocationOrLevelHudBar locationHudBar;

	@Autowired
	public LocationSharePopup locationSharePopup;

	@ModelTable(componentType = LocationItemComponent.class, componentModelType = Location.class, rows = 1)
	@Autowired
	public ModelAwareComponentTable<List<Location>, LocationItemComponent, Location> locationSlotsComponent;

	@Autowired
	public LocationUnlockPopup locationUnlockPopup;

	@Override
	public void init() {
		super.init();

		// Subscribing here is what lets consumeEvent receive the arcade-unlock event; destroy
		// removes the same subscription.
		apiHolder.getLevelApi().addEventConsumer(this);

		locationSlotsComponent.align("top");
		// The table is built once, from the locations returned at init time, and each cell's model
		// is the Location read back on click.
		locationSlotsComponent.buildTable(apiHolder.getLevelApi().getLocations());
		locationSlotsComponent.setComponentClickListener(new ComponentClickListener() {

			public void componentClick(AbstractComponent component, float x, float y) {
				onLocationItemClick((LocationItemComponent) component, x, y);
			}

			public void onLocationItemClick(LocationItemComponent component, float x,
			    float y) {

				final Location location = component.getModel();
				// Locked locations take the else branch: the unlock popup is linked to the clicked
				// location so the unlock callback can read it back as its model.
				if (!location.locked) {
					final LevelApi levelApi = apiHolder.getLevelApi();
					// The location is set before the play-mode switch, so the level started or the
					// selection screen opened works on this location.
					levelApi.setLocation(location);
					switch (levelApi.getPlayMode()) {
					case SURVIVAL:
						// Both popup listeners are replaced on every survival click so that their
						// callables capture the location just clicked.
						continueRestartConfirmationPopup
						    .setContinueListener(new ClickListener() {
							    Callable.CRP<Actor, Actor> callable = new Callable.CRP<Actor, Actor>() {

								    public Actor call(Actor element) {
									    return continueLevel(element);
								    }

								    public Actor continueLevel(Actor input) {
									    // Wraps the saved survival level into the location's levels, e.g.
									    // survivalLevel 7, firstLevelIndex 10, lastLevelIndex 14
									    // gives 7 % 5 + 10 = 12. A survivalLevel of 0 always gives
									    // firstLevelIndex.
									    int levelIndex = location.survivalLevel
									        % (location.locationInfo.lastLevelIndex - location.locationInfo.firstLevelIndex + 1)
									        + location.locationInfo.firstLevelIndex;
									    startLevel(levelIndex);
									    return input;
								    }
							    };

							    public void click(Actor actor, float x, float y) {
								    // The click hands the continue callable to hidePopup and does
								    // not start the level itself.
								    hidePopup(callable);
							    }
						    });
						continueRestartConfirmationPopup.setRestartListener(
						    new ClickListener() {
							    Callable.CRP<Actor, Actor> callable = new Callable.CRP<Actor, Actor>() {

								    public Actor call(Actor element) {
									    return restartLevel(element);

								    }

								    public Actor restartLevel(Actor input) {
									    apiHolder.getLevelApi()
									        .resetLocation(location);
									    startLevel(location.locationInfo.firstLevelIndex);
									    return input;
								    }
							    };

							    public void click(Actor actor, float x, float y) {
								    hidePopup(callable);
							    }
						    });
						// A survivalLevel of 0 means there is nothing to continue, so the first
						// level starts at once with no popup.
						if (location.survivalLevel != 0) {
							showPopup(continueRestartConfirmationPopup);
						} else {
							startLevel(location.locationInfo.firstLevelIndex);
						}
						break;
					case ARCADE:
						levelApi.setLocation(location);
						// Arcade mode lets the player pick a level, so it opens the selection
						// screen instead of starting one here.
						screenManager.setScreen(LevelSelectionScreen.class);
						break;
					default:
						break;
					}
				} else {
					locationUnlockPopup.link(location);
					showPopup(locationUnlockPopup);
				}
			}
		});

		// Runs when the unlock popup confirms; the location comes from the popup's model, set by
		// link before the popup was shown.
		Runnable unlockCallback = new Runnable() {

			public void run() {
				Location model = (Location) locationUnlockPopup.getModel();
				LevelApi levelApi = apiHolder.getLevelApi();
				levelApi.unlockLocation(model);
				hidePopup();
				levelApi.setLocation(model);
				switch (levelApi.getPlayMode()) {
				case SURVIVAL:
					// After an unlock, survival always starts fresh: progress is reset and the
					// first level is opened, as a restart would do.
					levelApi.resetLocation(model);
					screenManager.setScreen(WorldScreen.class, "LEVEL",
					    model.locationInfo.firstLevelIndex);
					break;
				case ARCADE:
					// In arcade mode a fresh unlock offers sharing rather than opening level
					// selection.
					locationSharePopup.link(model);
					showPopup(locationSharePopup);
					break;
				default:
					break;
				}
			}

		};
		locationUnlockPopup.setUnlockCallback(unlockCallback);
	}

	@Override
	public void destroy() {
		super.destroy();

		// Pairs with the subscription made in init so the level API stops sending events to this
		// screen.
		apiHolder.getLevelApi().removeEventConsumer(this);
	}

	@Override
	public void showInternal() {
		super.showInternal();

		locationHudBar.setup(0, true);
	}

	private void startLevel(int levelIndex) {
		screenManager.setScreen(WorldScreen.class, "LEVEL", levelIndex);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);

		// The instanceof check guards the cast below; other events, or this one with a
		// non-Location argument, get only the base handling.
		if (event.is(LevelApi.EVENT_ARCADE_LOCATION_UNLOCKED_BY_COMPLETING_LEVELS)
		    && event.getArg(0) instanceof Location) {
			Location unlocked = (Location) event.getArg(0);
			locationSharePopup.link(unlocked);
			showPopup(locationSharePopup);
		}
	}

	/**
	 * The HUD bar and the location table name each other as focus neighbours, so focus navigation
	 * moves between the two.
	 */
	private void initFocusDispatchers() {
		locationHudBar.initFocusDispatcher(ANGLE_BOTTOM_LEFT, null,
		    null, null, null, locationSlotsComponent, null);
		locationSlotsComponent.initFocusDispatcher(ANGLE_BOTTOM_LEFT,
		    null, null, null, locationHudBar, null, null);
	}

	@Override
	public FocusableControl getDefaultTopLevelFocusingControl(boolean uiFocusMode) {
		// Outside UI focus mode there is no default control and the focus links are not set up.
		if (!uiFocusMode)
			return null;
		initFocusDispatchers();
		return locationSlotsComponent;
	}
}
