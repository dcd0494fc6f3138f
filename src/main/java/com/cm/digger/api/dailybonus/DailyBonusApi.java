/*
 * Declares the daily-bonus service contract: set the interval, check availability, read the
 * prepared bonus, and report collection or selection, with event names built from this interface's
 * prefix.
 */
package com.cm.digger.api.dailybonus;

import com.cm.digger.model.dailybonus.DailyBonus;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.event.EventHelper;

public interface DailyBonusApi extends Api {

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(DailyBonusApi.class);
	public static final String EVENT_PREFIX_DAILY_BONUS_SELECTED = EVENT_PREFIX + "_DAILY_BONUS_SELECTED";

	/**
	 * @param dailyBonusIntervalTime in ms
	 */
	void setDailyBonusIntervalTime(int dailyBonusIntervalTime);

	boolean isDailyBonusAvailable();

	DailyBonus getDailyBonus();

	public static final String EVENT_PREFIX_DAILY_BONUS_COLLECTED = EVENT_PREFIX + "_DAILY_BONUS_COLLECTED";

	void dailyBonusCollected();

	void onDailyBonusSelected();
}
