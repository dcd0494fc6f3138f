/*
 * Decides when to offer the rate-us popup by combining a persisted victory count, a persisted
 * rated flag and the last popup time stored on the player. The level events it subscribes to in
 * init raise the count when an arcade or survival level is completed. isTimeToRate first checks
 * that count, then requires a 24-hour gap measured with time fetched from an internet time server.
 * onRatingGiven persists the rated flag and fires EVENT_RATING_GIVEN, while onRatingCancel
 * restarts the wait.
 */
package com.cm.digger.api.rateus;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.api.player.PlayerApi;
import com.cm.digger.util.InternetTimeProvider;

import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.lang.event.IEvent;

public class RateUsApiImpl extends AbstractApi implements RateUsApi {

    public ApiHolder apiHolder;
    public PreferencesApi preferencesApi;

    /**
     * These three flags are overwritten on each isTimeToRate call, so they only hold that call's
     * result; the preference entries hold the lasting state.
     */
    private boolean isRated = false;
    private boolean gotNeededVistories = false;
    private boolean isTimeToRate = false;

    @Override
    public void init() {
        super.init();

        preferencesApi = context.getBean(PreferencesApi.class);

        // Subscribes to level and world events; destroy removes the same two subscriptions.
        apiHolder.getLevelApi().addEventConsumer(this);
        apiHolder.getWorldApi().addEventConsumer(this);

    }

    @Override
    public void destroy() {
        super.destroy();

        apiHolder.getLevelApi().removeEventConsumer(this);
        apiHolder.getWorldApi().removeEventConsumer(this);
    }

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);

        if (event.is(LevelApi.EVENT_ARCADE_LEVEL_COMPLETE) || event.is(LevelApi.EVENT_SURVIVAL_LEVEL_COMPLETE)) {
            // Read-modify-write of the stored counter, flushed at once so a victory survives a
            // restart; e.g. a stored 4 becomes 5.
            setVictoryCounter(getVictoryCounter() + 1);
        }
    }

    @Override
    public boolean isTimeToRate() {

        // A stored rated flag ends the check before any network time request is made.
        isRated = loadIsRated();
        if (isRated) {
            return false;
        }

        isTimeToRate = false;
        gotNeededVistories = getVictoryCounter() >= apiHolder.getWorldApi().getRootInfo().modelSettings.neededVictoriesForRateUsPopup;
        if (gotNeededVistories) {
            long currentInternetTime = InternetTimeProvider.getCurrentInternetTime(
                    apiHolder.getWorldApi().getRootInfo().modelSettings.timeServer);
            // A result of zero or less means no time was available, and the method then returns
            // false without touching the stored time.
            if (currentInternetTime > 0) {
                PlayerApi playerApi = apiHolder.getPlayerApi();
                // A zero stored time means no popup has been timed yet, so the first qualifying
                // check returns true without storing the time; onRatingCancel records it later.
                if (playerApi.getPlayer().lastRateUsPopupShownTime > 0) {
                    // A stored time at or after now, e.g. after a clock jump, is reset to now and
                    // the popup is held back.
                    if (playerApi.getPlayer().lastRateUsPopupShownTime < currentInternetTime) {
                        long timeDiff = currentInternetTime - playerApi.getPlayer().lastRateUsPopupShownTime;
                        // 24 * 60 * 60 * 1000 is 86,400,000 ms; with the last show at 1,000,000
                        // and now at 50,000,000, the gap of 49,000,000 is too short, so the result
                        // is false.
                        if (timeDiff < 24 * 60 * 60 * 1000) { // 24hours
                            isTimeToRate = false;
                        } else {
                            // The new show time counts from now, so the next popup needs another
                            // full day.
                            playerApi.getPlayer().lastRateUsPopupShownTime = currentInternetTime;
                            isTimeToRate = true;
                        }
                    } else {
                        playerApi.getPlayer().lastRateUsPopupShownTime = currentInternetTime;
                        isTimeToRate = false;
                    }
                    playerApi.saveData();
                } else {
                    isTimeToRate = true;
                }
            }
        }

        return gotNeededVistories && isTimeToRate;
    }

    @Override
    public void onRatingGiven() {
        isRated = true;
        saveIsRated(isRated);
        fireEvent(EVENT_RATING_GIVEN);
    }

    //
    // own methods
    //

    private int getVictoryCounter() {
        return preferencesApi.getEntry(PreferencesApi.Entry.Type.INTEGER, ENTRY_KEY_RATE_US_VICTORY_COUNTER, 0).getValue();
    }

    private void setVictoryCounter(int victoryCounter) {
        PreferencesApi.Entry victoryCounterEntry =
                preferencesApi.getEntry(PreferencesApi.Entry.Type.INTEGER, ENTRY_KEY_RATE_US_VICTORY_COUNTER, 0);
        preferencesApi.updateEntry(victoryCounterEntry, victoryCounter);
        preferencesApi.flush();
    }

    private boolean loadIsRated() {
        return preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, ENTRY_KEY_RATE_US_ISRATED, false).getValue();
    }

    private void saveIsRated(boolean isRated) {
        PreferencesApi.Entry isRatedEntry =
                preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, ENTRY_KEY_RATE_US_ISRATED, false);
        preferencesApi.updateEntry(isRatedEntry, isRated);
        preferencesApi.flush();
    }

    //
    // rate us popup was declined by user
    //
    @Override
    public void onRatingCancel() {
        // Without internet time the stored time is cleared to zero, which makes the next
        // qualifying isTimeToRate call return true again.
        long currentInternetTime = InternetTimeProvider.getCurrentInternetTime(
                apiHolder.getWorldApi().getRootInfo().modelSettings.timeServer);
        if (currentInternetTime > 0) {
            apiHolder.getPlayerApi().getPlayer().lastRateUsPopupShownTime = currentInternetTime;
        } else {
            apiHolder.getPlayerApi().getPlayer().lastRateUsPopupShownTime = 0;
        }
        apiHolder.getPlayerApi().saveData();
    }
}
