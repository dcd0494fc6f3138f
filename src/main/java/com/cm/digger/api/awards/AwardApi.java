/*
 * Declares the award API contract (listing, lookup, "new" tracking, saving) and the event name
 * fired when an award is gained.
 */
package com.cm.digger.api.awards;

import com.cm.digger.model.awards.Award;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.event.EventHelper;

public interface AwardApi extends Api {

    String EVENT_PREFIX = EventHelper.getEventPrefix(AwardApi.class);
    String EVENT_PREFIX_AWARD_GAINED = EVENT_PREFIX + "_AWARD_GAINED";

    Award[] getAwards();

    int getNewAwardsCount();

    Award getFirstNewAward();

    Award getAward(Award.AwardType awardType);

    void saveData();
}
