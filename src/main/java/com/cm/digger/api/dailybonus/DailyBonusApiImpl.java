/*
 * Decides whether a daily reward is due by comparing a time fetched from the configured time
 * server with the player's last claim, prepares a random coin or collection-item reward for the
 * current streak day, and later grants it. isDailyBonusAvailable must run first, because it fills
 * bonusToGive, bonusDayNum and bonusCheckTime, which onDailyBonusSelected and dailyBonusCollected
 * then read. Granting writes the claim time and streak day back onto the player, and those values
 * drive the next availability check.
 */
package com.cm.digger.api.dailybonus;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.player.PlayerApi;
import com.cm.digger.model.dailybonus.DailyBonus;
import com.cm.digger.model.info.DailyBonusInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.util.InternetTimeProvider;

import java.util.List;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.math.CalcUtils;

public class DailyBonusApiImpl extends AbstractApi implements DailyBonusApi {

	private List<DailyBonusInfo> dailyBonusInfo;
	private InfoApi infoApi;
	/**
	 * 24 h in ms (24*60*60*1000); setDailyBonusIntervalTime replaces it.
	 */
	private int dailyBonusInterval = 86400000;
	private DailyBonus bonusToGive;
	private int bonusDayNum;
	private long bonusCheckTime;

	@Override
	public void init() {
		super.init();
		infoApi = context.getBean(InfoApi.class);
		dailyBonusInfo = infoApi.getInfo(RootInfo.class).dailyBonus;
		bonusToGive = null;
	}

	/**
	 * Not set by init; it must be assigned before isDailyBonusAvailable or onDailyBonusSelected,
	 * which use it without a null check.
	 */
	public ApiHolder apiHolder;

	@Override
	public void setDailyBonusIntervalTime(int dailyBonusIntervalTime) {
		this.dailyBonusInterval = dailyBonusIntervalTime;
	}

	@Override
	public boolean isDailyBonusAvailable() {
		boolean result = false;
		// Reset on every call; bonusCheckTime stays 0 when no internet time was obtained, and
		// onDailyBonusSelected then skips recording the claim.
		bonusCheckTime = 0;
		bonusDayNum = 1;
		long currentInternetTime = InternetTimeProvider.getCurrentInternetTime(infoApi
				.getInfo(RootInfo.class).modelSettings.timeServer);
		PlayerApi playerApi = apiHolder.getPlayerApi();
		if (currentInternetTime > 0) {
			result = true;
			if (playerApi.getPlayer().lastDailyBonusTime > 0) {
				if (playerApi.getPlayer().lastDailyBonusTime < currentInternetTime) {
					long timeDiff = currentInternetTime - playerApi.getPlayer().lastDailyBonusTime;
					if (timeDiff < dailyBonusInterval) {
						result = false;
					} else if (timeDiff > dailyBonusInterval
							&& timeDiff < dailyBonusInterval * 2) {
						// A gap of more than one but less than two intervals continues the streak;
						// e.g. interval 86400000 and a 30 h gap (108000000 ms) turn previous day 3
						// into day 4, capped at the size of the info list.
						bonusCheckTime = currentInternetTime;
						bonusDayNum = playerApi.getPlayer().dailyBonusDayNum + 1;
						if (bonusDayNum > dailyBonusInfo.size()) {
							bonusDayNum = dailyBonusInfo.size();
						}
					} else {
						// Other gaps restart the streak at day 1 but still offer a bonus.
						bonusCheckTime = currentInternetTime;
					}
				} else {
					bonusCheckTime = currentInternetTime;
				}
			} else {
				bonusCheckTime = currentInternetTime;
			}

			if (result) {
				bonusToGive = new DailyBonus();
				bonusToGive.dayNum = bonusDayNum;
				// Day numbers are 1-based, so the list index is dayNum - 1.
				DailyBonusInfo dailyBonusDayInfo = dailyBonusInfo.get(bonusDayNum - 1);
				int bonusRandomId = CalcUtils.random(0, 2);
				int givenMoneyBonus = 0;
				switch (bonusRandomId) {
					case 0:
						givenMoneyBonus = dailyBonusDayInfo.bonus1;
						break;
					case 1:
						givenMoneyBonus = dailyBonusDayInfo.bonus2;
						break;
					case 2:
						givenMoneyBonus = dailyBonusDayInfo.bonus3;
						break;
					default:
						assert false;
				}
				assert givenMoneyBonus != 0;
				// A positive configured value is paid in coins; any other value means a random
				// collection item, and if none is supplied no bonus is offered, though bonusToGive
				// stays set.
				if (givenMoneyBonus > 0) {
					bonusToGive.givenMoneyBonus = givenMoneyBonus;
				} else {
					bonusToGive.givenCollectionItem = apiHolder.getCollectionApi()
							.getRandomCollectionItemForDailyBonus();
					if (bonusToGive.givenCollectionItem == null) {
						result = false;
					}
				}

			}
		}
		return result;
	}

	@Override
	public DailyBonus getDailyBonus() {
		return bonusToGive;
	}

	@Override
	public void dailyBonusCollected() {
		// Requires a prepared bonus; a null bonusToGive throws here.
		fireEvent(EVENT_PREFIX_DAILY_BONUS_COLLECTED, bonusToGive.dayNum);
	}

	@Override
	public void onDailyBonusSelected() {
		fireEvent(EVENT_PREFIX_DAILY_BONUS_SELECTED);
		if (bonusToGive != null) {
			if (bonusToGive.givenMoneyBonus > 0) {
				apiHolder.getPlayerApi().addCoins(bonusToGive.givenMoneyBonus);
			} else {
				if (bonusToGive.givenCollectionItem != null) {
					apiHolder.getCollectionApi()
							.addCollectionItem(bonusToGive.givenCollectionItem);
				}

			}
			if (bonusCheckTime > 0) {
				apiHolder.getPlayerApi().getPlayer().lastDailyBonusTime = bonusCheckTime;
				apiHolder.getPlayerApi().getPlayer().dailyBonusDayNum = bonusDayNum;
			}
		}
	}
}
