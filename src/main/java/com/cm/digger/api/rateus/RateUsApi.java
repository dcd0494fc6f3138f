/*
 * Contract for deciding when to show the rate-us prompt and recording the player's answer, with
 * the rating event and the preference keys for victory count and rated flag.
 */
package com.cm.digger.api.rateus;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.event.EventHelper;

public interface RateUsApi extends Api {

    String EVENT_PREFIX = EventHelper.getEventPrefix(RateUsApi.class);

    String EVENT_RATING_GIVEN = EVENT_PREFIX + "_RATING_GIVEN";

    String ENTRY_KEY_RATE_US_VICTORY_COUNTER = "rateus_victory_counter";
    String ENTRY_KEY_RATE_US_ISRATED = "rateus_israted";

    boolean isTimeToRate();

    void onRatingGiven();

    void onRatingCancel();

}
