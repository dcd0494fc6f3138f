/*
 * Declares the one-time upgrade discount service: it builds an offer, keeps the offer and a call
 * counter in preferences, and buys the offer. The two key constants name preference entries.
 * PlayerApiImpl.buyCoins also writes the payment-received entry directly.
 */
package com.cm.digger.api.onetimeoffer;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.event.EventHelper;

public interface OneTimeOfferApi extends Api {
	String ENTRY_KEY_SPECIAL_OFFER_COUNTER = "special_offer_counter";

	String ENTRY_KEY_SPECIAL_OFFER_PAYMENT_RECEIVED = "special_offer_payment_received";

	String EVENT_PREFIX = EventHelper.getEventPrefix(OneTimeOfferApi.class);

	String EVENT_UPGRADE_BOUGHT = EVENT_PREFIX + "_UPGRADE_BOUGHT";

	void setNeededVictoriesCountForOffer(int neededVictoriesCountForOffer);

	OneTimeOfferInfo getOneTimeOffer();

	void setSpecialOfferCounter(int value);

	int getSpecialOfferCounter();

	OneTimeOfferInfo getSavedOneTimeOffer();

	boolean wasOfferPaymentReceived();

	void buyOneTimeOffer(OneTimeOfferInfo upgradeOffer);

	void saveOneTimeOffer(OneTimeOfferInfo oneTimeOffer);
}
