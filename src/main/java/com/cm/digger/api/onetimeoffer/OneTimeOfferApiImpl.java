/*
 * Decides when to offer a discounted upgrade and keeps that offer in preferences. Events from the
 * level, world and award APIs set qualifying flags in consumeEvent. getOneTimeOffer combines those
 * flags with a stored call counter, builds a half-price offer and then clears the flags.
 * saveOneTimeOffer stores or removes the offer with a timestamp that getSavedOneTimeOffer checks
 * for expiry. buyOneTimeOffer applies the upgrade and removes the stored offer. init must run
 * before any other call, because it sets preferencesApi and subscribes to events.
 */
package com.cm.digger.api.onetimeoffer;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.awards.AwardApi;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.model.world.World;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.lang.event.IEvent;
import lorvario.util.math.CalcUtils;

public class OneTimeOfferApiImpl extends AbstractApi implements OneTimeOfferApi {
	public ApiHolder apiHolder;

	public AwardApi awardApi;

	public PreferencesApi preferencesApi;

	/**
	 * These are the qualifying flags, and any one of the four being true allows an offer.
	 * resetState clears them on world load or failure and after every getOneTimeOffer call.
	 */
	private boolean hasNeededStars = false;

	private boolean gotAward = false;

	private boolean hasOpenedLocation = false;

	private boolean gotSurvivalHighscore = false;

	/**
	 * This is the threshold the counter must reach. Every resetState reloads it from the model
	 * settings.
	 */
	private int neededVictoriesForOneTimeOffer;

	@Override
	public void init() {
		super.init();
		awardApi = apiHolder.getAwardApi();
		awardApi.addEventConsumer(this);
		apiHolder.getLevelApi().addEventConsumer(this);
		apiHolder.getWorldApi().addEventConsumer(this);
		preferencesApi = context.getBean(PreferencesApi.class);
	}

	@Override
	public void destroy() {
		super.destroy();
		awardApi.removeEventConsumer(this);
		apiHolder.getLevelApi().removeEventConsumer(this);
		apiHolder.getWorldApi().removeEventConsumer(this);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		// Each check below is a separate if. Only a world load or failure clears the flags set by
		// the other checks.
		if (event.is(WorldApi.EVENT_WORLD_LOADED) || event.is(WorldApi.EVENT_WORLD_FAILED)) {
			resetState();
		}
		if (event.is(LevelApi.EVENT_ARCADE_LOCATION_UNLOCKED_BY_COMPLETING_LEVELS)) {
			hasOpenedLocation = true;
		}
		if (event.is(LevelApi.EVENT_ARCADE_LEVEL_COMPLETE)) {
			World world = apiHolder.getWorldApi()
					.getWorld();
			if (world != null) {
				// The flag holds only when the current world has at least two stars. A later level
				// completion with fewer stars turns it off again.
				hasNeededStars = world.stars > 1;
			}
		}
		if (event.is(AwardApi.EVENT_PREFIX_AWARD_GAINED)) {
			gotAward = true;
		}
		if (event.is(WorldApi.EVENT_GOT_SURVIVAL_BEST_SCORE)) {
			gotSurvivalHighscore = true;
		}
	}

	private void resetState() {
		gotSurvivalHighscore = false;
		hasOpenedLocation = false;
		gotAward = false;
		hasNeededStars = false;
		neededVictoriesForOneTimeOffer = apiHolder.getWorldApi()
				.getRootInfo().modelSettings.neededVictoriesForOneTimeOffer;
	}

	@Override
	public void setNeededVictoriesCountForOffer(int neededVictoriesCountForOffer) {
		// This also forces the star condition, so only the counter threshold still gates the next
		// offer.
		neededVictoriesForOneTimeOffer = neededVictoriesCountForOffer;
		hasNeededStars = true;
	}

	@Override
	public OneTimeOfferInfo getOneTimeOffer() {
		OneTimeOfferInfo result = null;
		// Every call counts as one more step toward the threshold. A saved offer that has not
		// expired resets the counter to 0 and blocks a new offer.
		int counter = getSpecialOfferCounter() + 1;
		OneTimeOfferInfo savedOffer = getSavedOneTimeOffer();
		if (savedOffer != null) {
			counter = 0;
		}

		if (savedOffer == null && counter >= neededVictoriesForOneTimeOffer && (hasNeededStars || gotAward || hasOpenedLocation || gotSurvivalHighscore)) {
			int playerCoins = apiHolder.getPlayerApi().getPlayer().coins.getValue();

			List<Upgrade> upgrades = apiHolder.getUpgradeApi().getUpgrades();
			List<OneTimeOfferInfo> offers = new ArrayList<OneTimeOfferInfo>();
			OneTimeOfferInfo offer = null;
			Upgrade upgradeForCheckPrice = null;
			for (Upgrade upgrade : upgrades) {
				upgradeForCheckPrice = new Upgrade();
				upgradeForCheckPrice.upgradeInfo = upgrade.upgradeInfo;
				upgradeForCheckPrice.level = upgrade.level;
				// The loop walks a copy of the upgrade's level upward, so the real upgrade's level
				// is never changed. It stops at the first level whose half price the player cannot
				// afford. Example: with 100 coins and next prices of 150 then 250, half of 150 is
				// 75 (affordable) and half of 250 is 125 (not affordable), so the offer is
				// oldPrice 250, newPrice 125.
				while (!apiHolder
						.getUpgradeApi().isMaxLevel(upgradeForCheckPrice)) {
					int oldPrice = apiHolder.getUpgradeApi().getNextLevelPrice(upgradeForCheckPrice);
					// The level is raised before the check, so offer.upgrade holds the level being
					// sold rather than the current one.
					upgradeForCheckPrice.level++;
					// An upgrade that reaches max level without passing this test adds no offer.
					if (oldPrice / 2 > playerCoins) {
						offer = new OneTimeOfferInfo();
						offer.upgrade = upgradeForCheckPrice;
						offer.oldPrice = oldPrice;
						offer.newPrice = Math.round(offer.oldPrice / 2);
						offers.add(offer);
						break;
					}
				}
			}
			// Picks one candidate at random. With no candidates the result is null.
			result = offers.size() > 0 ? (offers.size() == 1 ? offers.get(0) : offers.get(CalcUtils.random(0, offers.size() - 1))) : null;
			// The counter restarts after any qualifying check, even when no upgrade produced an
			// offer.
			counter = 0;
		}
		// The offer is not stored here; saveOneTimeOffer stores it.
		setSpecialOfferCounter(counter);
		// Flags are cleared after every call, so qualifying events must happen again before the
		// next offer.
		resetState();
		return result;
	}

	@Override
	public int getSpecialOfferCounter() {
		int counter = preferencesApi.getEntry(PreferencesApi.Entry.Type.INTEGER, ENTRY_KEY_SPECIAL_OFFER_COUNTER, 0)
				.getValue();
		return counter;
	}

	@Override
	public void setSpecialOfferCounter(int value) {
		PreferencesApi.Entry<Integer> e = preferencesApi.getEntry(PreferencesApi.Entry.Type.INTEGER, ENTRY_KEY_SPECIAL_OFFER_COUNTER, 0);
		preferencesApi
				.updateEntry(e, value);
	}

	@Override
	public OneTimeOfferInfo getSavedOneTimeOffer() {
		OneTimeOfferInfo savedOffer = preferencesApi.getEntitySafe(OneTimeOfferInfo.class);
		Date now = new Date();
		// Age is cut down to whole hours and must exceed the setting. With a setting of 24, an
		// offer 24 h 59 min old is still returned. One 25 h old is treated as absent, though it
		// stays stored.
		if (savedOffer != null && (now.getTime() - savedOffer.createdOn.getTime()) / 1000 / 60 / 60 > apiHolder.getWorldApi().getRootInfo().modelSettings.oneTimeOfferExpirationInHours) {
			savedOffer = null;
		}
		return savedOffer;
	}

	@Override
	public boolean wasOfferPaymentReceived() {
		boolean paymentReceived = preferencesApi
				.getEntry(PreferencesApi.Entry.Type.BOOLEAN, ENTRY_KEY_SPECIAL_OFFER_PAYMENT_RECEIVED, false).getValue();
		return paymentReceived;
	}

	@Override
	public void saveOneTimeOffer(OneTimeOfferInfo oneTimeOffer) {
		if (oneTimeOffer != null) {
			oneTimeOffer.createdOn = new Date();
			preferencesApi.saveEntity(oneTimeOffer);
		}
		else {
			preferencesApi.removeEntity(OneTimeOfferInfo.class);
		}
		// Saving or removing an offer clears the payment-received flag, which
		// PlayerApiImpl.buyCoins sets to true.
		PreferencesApi.Entry<Boolean> e = preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, ENTRY_KEY_SPECIAL_OFFER_PAYMENT_RECEIVED);
		preferencesApi.updateEntry(e, false);
	}

	@Override
	public void buyOneTimeOffer(OneTimeOfferInfo upgradeOffer) {
		// Removing the stored offer after applying it stops getSavedOneTimeOffer from returning
		// it, so the counter can advance again.
		apiHolder.getUpgradeApi().increaseLevelForOneTimeOffer(upgradeOffer);
		saveOneTimeOffer(null);
	}
}
