/*
 * Writes all game state to preferences whenever a progress-changing event arrives, and once more
 * on shutdown. consumeEvent matches event ids against SAVE_EVENTS and calls saveAllData.
 * saveAllData asks the award, collection, player, level and upgrade APIs to save in turn with
 * auto-flush off, then flushes once. init subscribes to the five source APIs and must run before
 * events flow. destroy saves before unsubscribing.
 */
package com.cm.digger.api.persistence;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.awards.AwardApi;
import com.cm.digger.api.collections.CollectionApi;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.api.player.PlayerApi;
import com.cm.digger.api.rateus.RateUsApi;
import com.cm.digger.api.upgrade.UpgradeApi;

import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.IEvent;

public class PersistenceApiImpl extends AbstractApi implements PersistenceApi {
	/**
	 * These ids are compared exactly with event.getId(). An id here takes effect only for events
	 * that actually reach consumeEvent.
	 */
	static final String[] SAVE_EVENTS = {
			LevelApi.EVENT_SURVIVAL_LEVEL_COMPLETE,
			LevelApi.EVENT_ARCADE_LEVEL_COMPLETE,
			LevelApi.EVENT_LEVEL_UNLOCKED,
			LevelApi.EVENT_LOCATION_UNLOCKED,
			UpgradeApi.EVENT_UPGRADE_BOUGHT,
			PlayerApi.EVENT_PLAYER_COINS_BOUGHT,
			AwardApi.EVENT_PREFIX_AWARD_GAINED,
			CollectionApi.EVENT_PREFIX_COLLECTION_ITEM_RECEIVED,
			RateUsApi.EVENT_RATING_GIVEN
	};

	public ApiHolder apiHolder;

	public PreferencesApi preferencesApi;

	public SystemApi systemApi;

	@Override
	public void init() {
		super.init();
		systemApi = context.getBean(SystemApi.class);
		preferencesApi = context.getBean(PreferencesApi.class);
		apiHolder.getPlayerApi().addEventConsumer(this);
		apiHolder.getUpgradeApi().addEventConsumer(this);
		apiHolder.getLevelApi().addEventConsumer(this);
		apiHolder.getCollectionApi().addEventConsumer(this);
		apiHolder.getAwardApi().addEventConsumer(this);
	}

	@Override
	public void destroy() {
		// Saving runs first, while the other APIs are still registered and still hold their state.
		saveAllData();

		apiHolder.getPlayerApi().removeEventConsumer(this);
		apiHolder.getUpgradeApi().removeEventConsumer(this);
		apiHolder.getLevelApi().removeEventConsumer(this);
		apiHolder.getCollectionApi().removeEventConsumer(this);
		apiHolder.getAwardApi().removeEventConsumer(this);
		super.destroy();
	}

	protected void saveAllData() {
		if (log.isInfoEnabled()) {
			log.info("Writing persistent data");
		}

		// disable auto flush so multiple changes will be flushed once
		preferencesApi.autoFlush().setValue(false);

		// The order here sets only the order of writes. Nothing is flushed to storage until the
		// single flush below.
		apiHolder.getAwardApi().saveData();
		apiHolder.getCollectionApi().saveData();
		apiHolder.getPlayerApi().saveData();
		apiHolder.getLevelApi().saveData();
		apiHolder.getUpgradeApi().saveData();

		// changes are collected, now flush them at once and revert back to
		// auto-flush mode
		preferencesApi.flush();
		preferencesApi.autoFlush().setValue(true);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);

		if (LangHelper.contains(SAVE_EVENTS, event.getId())) {
			if (log.isInfoEnabled()) {
				log.info("Writing persistent data on event " + event);
			}
			saveAllData();
		}
	}
}
