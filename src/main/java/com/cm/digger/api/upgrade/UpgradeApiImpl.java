/*
 * Keeps the player's upgrades: init builds one Upgrade per UpgradeInfo in RootInfo, then overlays
 * levels and a price category loaded from preferences. A purchase charges coins through the player
 * API, changes the level on the list's own instance found by type, and fires an entity-updated
 * event and then EVENT_UPGRADE_BOUGHT. Effect values come from each upgrade's formula, evaluated
 * with "level" bound to the current or next level. State is written on destroy or saveData, and
 * saved levels are matched to upgrades by list index.
 */
package com.cm.digger.api.upgrade;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.onetimeoffer.OneTimeOfferInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.info.UpgradeInfo;
import com.cm.digger.model.persistence.PersistentUpgrades;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.model.upgrade.UpgradeType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.math.CalcUtils;

public class UpgradeApiImpl extends AbstractApi implements UpgradeApi {

	static final String PARAM_LEVEL = "level";

	public ApiHolder apiHolder;

	public InfoApi infoApi;

	public PreferencesApi preferencesApi;

	public ScheduledExecutorService executor;

	private List<Upgrade> upgrades = new ArrayList<Upgrade>();

	/**
	 * Picks which priceCategory entry every price lookup uses; it comes from the saved data, or is
	 * chosen at random on first run and then saved.
	 */
	private int upgradePriceCategory;

	@Override
	public void init() {
		super.init();
		infoApi = context.getBean(InfoApi.class);
		preferencesApi = context.getBean(PreferencesApi.class);
		executor = context.getBean(ScheduledExecutorService.class);
		// Must run before loading, since saved levels are applied to the list positions this
		// creates.
		createUpgrades();
		loadPersistentUpgrades();
	}

	private void createUpgrades() {
		RootInfo rootInfo = infoApi.getInfo(RootInfo.class);
		for (UpgradeInfo upgradeInfo : rootInfo.upgrades) {
			Upgrade upgrade = new Upgrade();
			upgrade.upgradeInfo = upgradeInfo;
			upgrades.add(upgrade);
		}
	}

	private void loadPersistentUpgrades() {
		try {
			PersistentUpgrades persistentUpgrades = preferencesApi.loadEntity(PersistentUpgrades.class);
			if (persistentUpgrades != null) {
				for (int i = 0; i < upgrades.size(); i++) {
					Upgrade upgrade = getUpgrade(i);
					// Read by position; if the saved array is shorter than the list, the exception
					// is caught below and the remaining upgrades keep their defaults.
					int level = persistentUpgrades.levels[i];
					// Clamps to the current maximum, e.g. a saved level 7 with maxLevel 5 becomes
					// 5.
					if (level > upgrade.upgradeInfo.maxLevel) {
						upgrade.level = upgrade.upgradeInfo.maxLevel;
					}
					else {
						upgrade.level = level;
					}
					upgradePriceCategory = persistentUpgrades.upgradePriceCategory;
				}
			}
			else {
				// generate price category as no value is present
				upgradePriceCategory = CalcUtils.random(0, 3);
				// Listeners get the chosen category six seconds later, not during init.
				executor.schedule(new Runnable() {
					@Override
					public void run() {
						fireEvent(EVENT_UPGRADE_PRICE_CATEGORY, upgradePriceCategory);
					}
				}, 6, TimeUnit.SECONDS);
			}
		}
		catch (Exception e) {
			// Any load failure is only logged, so init still completes.
			log.warn("Failed to apply persistent upgrades", e);
		}
	}

	@Override
	public void destroy() {
		// Levels are persisted before the base teardown runs.
		savePersistentUpgrades();
		super.destroy();
	}

	private void savePersistentUpgrades() {
		PersistentUpgrades persistentUpgrades = new PersistentUpgrades();
		// Sized to the current list so index i lines up with getUpgrade(i) on the next load.
		persistentUpgrades.levels = new int[upgrades.size()];
		persistentUpgrades.upgradePriceCategory = upgradePriceCategory;
		for (int i = 0; i < upgrades.size(); i++) {
			persistentUpgrades.levels[i] = upgrades.get(i).level;
		}
		preferencesApi.saveEntity(persistentUpgrades);
	}

	@Override
	public List<Upgrade> getUpgrades() {
		return upgrades;
	}

	@Override
	public Upgrade getUpgrade(int index) {
		return upgrades.get(index);
	}

	@Override
	public Upgrade getUpgrade(UpgradeType upgradeType) {
		for (int i = 0; i < upgrades.size(); i++)
			if (upgrades.get(i).upgradeInfo.type == upgradeType)
				return upgrades.get(i);
		// An unknown type trips the assertion when assertions are on; otherwise null is returned.
		assert false;
		return null;
	}

	@Override
	public void increaseLevelForOneTimeOffer(OneTimeOfferInfo info) {
		// The offer's level replaces the current level instead of adding to it, and the offer's
		// newPrice is charged instead of the list price.
		assert info.upgrade.level <= info.upgrade.upgradeInfo.maxLevel;
		assert apiHolder.getPlayerApi().isEnoughCoins(info.newPrice);
		apiHolder.getPlayerApi().addCoins(-info.newPrice);
		Upgrade upgrade = getUpgrade(info.upgrade.upgradeInfo.type);
		upgrade.level = info.upgrade.level;

		fireEntityUpdated(upgrade);

		fireEvent(EVENT_UPGRADE_BOUGHT, upgrade);
	}

	@Override
	public void increaseLevel(Upgrade upgrade) {
		assert !isMaxLevel(upgrade);

		int nextLevelPrice = getNextLevelPrice(upgrade);
		assert apiHolder.getPlayerApi().isEnoughCoins(nextLevelPrice);
		apiHolder.getPlayerApi().addCoins(-nextLevelPrice);
		// Resolves the managed instance by type, so passing another object of the same type still
		// updates the stored one.
		Upgrade usedUpgrade = getUpgrade(upgrade.upgradeInfo.type);
		usedUpgrade.level++;

		fireEntityUpdated(usedUpgrade);

		fireEvent(EVENT_UPGRADE_BOUGHT, usedUpgrade);
	}

	@Override
	public int getNextLevelPrice(Upgrade upgrade) {
		assert !isMaxLevel(upgrade);
		// Indexed by the current level, so at level 0 the first price entry is used, then its
		// entry at upgradePriceCategory.
		return upgrade.upgradeInfo.prices.get(upgrade.level).priceCategory.get(upgradePriceCategory).price;
	}

	@Override
	public boolean isMaxLevel(Upgrade upgrade) {
		// Uses >= so any level at or above maxLevel counts as maxed.
		return upgrade.level >= upgrade.upgradeInfo.maxLevel;
	}

	@Override
	public float getNextLevelImpovenent(Upgrade upgrade) {
		assert !isMaxLevel(upgrade);
		// Binds the level after this one, e.g. level 2 evaluates the formula with "3".
		return evaluate(upgrade.upgradeInfo.upgradeEffectCalculationFormula, PARAM_LEVEL,
			String.valueOf(upgrade.level + 1));
	}

	@Override
	public float getImpovenent(UpgradeType upgradeType) {
		Upgrade upgrade = getUpgrade(upgradeType);
		return evaluate(upgrade.upgradeInfo.upgradeEffectCalculationFormula, PARAM_LEVEL,
			String.valueOf(upgrade.level));
	}

	@Override
	public float getUpgradedValue(float base, UpgradeType upgradeType) {
		float rawValue = getImpovenent(upgradeType);
		// Scales base by the improvement as a fraction: base 10 with improvement 0.2 gives 8 when
		// smallerIsBetter, otherwise 12.
		return base + (upgradeType.smallerIsBetter ? -1 : 1) * rawValue * base;
	}

	@Override
	public int getLivesUpgradeValue() {
		// The EXTRALIFE level itself is the count, not its formula result.
		return getUpgrade(UpgradeType.EXTRALIFE).level;
	}

	@Override
	public void saveData() {
		savePersistentUpgrades();
	}

	@Override
	public float getLuckImprovement(float base) {
		float improvement = getImpovenent(UpgradeType.LUCK);
		float mAdd = 0f;
		// The improvement is truncated, so 2.7 picks case 2; base 0.5 then returns 0.75, and
		// values outside 1 to 3 add nothing.
		switch ((int) improvement) {
		case 1:
			mAdd = 0.1f;
			break;
		case 2:
			mAdd = 0.25f;
			break;
		case 3:
			mAdd = 0.45f;
			break;
		}
		assert base + mAdd <= 1;
		return base + mAdd;
	}

}
