package com.cm.digger.api.upgrade;

import com.cm.digger.api.onetimeoffer.OneTimeOfferInfo;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.model.upgrade.UpgradeType;

import java.util.List;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.event.EventHelper;

public interface UpgradeApi extends Api {

	/**
	 * Event names start with this prefix so they stay distinct from events of other APIs.
	 */
	String EVENT_PREFIX = EventHelper.getEventPrefix(UpgradeApi.class);
	/**
	 * Argument: {@link com.cm.digger.model.upgrade.Upgrade}.
	 */
	String EVENT_UPGRADE_BOUGHT = EVENT_PREFIX + "_UPGRADE_BOUGHT";
	/**
	 * Argument: int.
	 */
	String EVENT_UPGRADE_PRICE_CATEGORY = EVENT_PREFIX + "_EVENT_UPGRADE_PRICE_CATEGORY";

	/**
	 * The implementation returns its own live list, not a copy.
	 */
	List<Upgrade> getUpgrades();

	Upgrade getUpgrade(int index);

	Upgrade getUpgrade(UpgradeType type);

	/**
	 * Increases level for this upgrade, charging its price.
	 */
	void increaseLevel(Upgrade upgrade);

	/**
	 * Sets level for this upgrade from the offer, charging the offer price.
	 */
	void increaseLevelForOneTimeOffer(OneTimeOfferInfo info);

	int getNextLevelPrice(Upgrade upgrade);

	boolean isMaxLevel(Upgrade upgrade);

	float getNextLevelImpovenent(Upgrade upgrade);

	float getImpovenent(UpgradeType type);

	int getLivesUpgradeValue();

	/**
	 * Scales base by the current improvement of the type, lowering it for types where smaller is
	 * better.
	 */
	float getUpgradedValue(float base, UpgradeType type);

	void saveData();

	float getLuckImprovement(float amount);

}
