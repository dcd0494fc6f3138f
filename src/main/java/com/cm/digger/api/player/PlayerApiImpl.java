/*
 * Owns the single Player object and applies every change to its coins, lives and score. init loads
 * saved PlayerData, builds the player's value holders and subscribes to payment and offer-request
 * events. Those events end in buyCoins, which also records that a payment arrived, for the
 * one-time offer logic. saveData writes back only coins and the daily-bonus and rate-us times, as
 * a new PlayerData. Score, lives and bag dodger score live only in their holders.
 */
package com.cm.digger.api.player;

import com.cm.digger.model.info.GoldPriceInfo;
import com.cm.digger.model.info.ModelSettingsInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.player.Player;
import com.cm.digger.model.player.PlayerData;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.OfferRequestApi;
import lorvario.common.gdx.api.PaymentApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.SponsorPayApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.common.gdx.api.impl.SponsorPayOffer;
import lorvario.util.lang.event.IEvent;

public class PlayerApiImpl extends AbstractApi implements PlayerApi {
	public InfoApi infoApi;

	public PreferencesApi preferencesApi;

	public SystemApi systemApi;

	public SponsorPayApi sponsorPayApi;
	public OfferRequestApi offerRequestApi;
	public PaymentApi paymentApi;

	/**
	 * This is null until init runs, and every other method reads it.
	 */
	Player player;

	ModelSettingsInfo modelSettings;

	@Override
	public void init() {
		super.init();
		preferencesApi = context.getBean(PreferencesApi.class);
		infoApi = context.getBean(InfoApi.class);
		systemApi = context.getBean(SystemApi.class);
		sponsorPayApi = context.getBean(SponsorPayApi.class);
		paymentApi = context.getBean(PaymentApi.class);
		paymentApi.addEventConsumer(this);
		offerRequestApi = context.getBean(OfferRequestApi.class);
		offerRequestApi.addEventConsumer(this);

		modelSettings = infoApi.getInfo(RootInfo.class).modelSettings;
		// With no saved data, a new PlayerData supplies the starting coins and bonus fields.
		PlayerData data = preferencesApi.loadEntitySafe(PlayerData.class);
		if (data == null) {
			data = new PlayerData();
		}

		player = new Player();

		player.score = systemApi.createHolder(Integer.class, HOLDER_PLAYER_SCORE, 0, true);
		player.bagDodgerScore = systemApi.createHolder(Integer.class, HOLDER_PLAYER_BAG_DODGER_SCORE, 0, true);
		// Score and bag dodger score start at 0, and lives start at the configured count. Only
		// coins come from saved data.
		player.lives = systemApi.createHolder(Integer.class, HOLDER_PLAYER_LIVES, modelSettings.playerLives, true);

		player.coins = systemApi.createHolder(Integer.class, HOLDER_PLAYER_COINS, data.coins, true);

		player.dailyBonusDayNum = data.dailyBonusDayNum;
		player.lastDailyBonusTime = data.lastDailyBonusTime;
		player.lastRateUsPopupShownTime = data.lastRateUsPopupShownTime;
		// This is called last because an accrual event ends in buyCoins, which reads player.coins.
		offerRequestApi.tryToGetAccruals();
	}

	@Override
	public void destroy() {
		super.destroy();
		paymentApi.removeEventConsumer(this);
		offerRequestApi.removeEventConsumer(this);
	}

	@Override
	public Player getPlayer() {
		return player;
	}

	@Override
	public void addScore(int value) {
		assert value > 0;

		int oldScore = player.score.getValue();
		int newScore = oldScore + value;
		player.score.setValue(newScore);

		// This counts thresholds crossed, not total score. With playerLiveAddScore 1000, going
		// from 950 to 1050 gives 1 - 0 = 1 life. Going from 1050 to 1900 gives 1 - 1 = 0.
		int livesCount = newScore / modelSettings.playerLiveAddScore - oldScore / modelSettings.playerLiveAddScore;
		if (livesCount > 0) {
			addLives(livesCount);
			fireEvent(EVENT_PLAYER_LIVE_ADDED_BY_POINTS);
		}
	}

	@Override
	public void addLives(int value) {
		int oldLives = player.lives.getValue();
		int newLives = oldLives + value;

		// Lives are kept within 0..playerLivesMax. Example: with a max of 5, 4 lives plus 3 gives
		// 7, which is capped to 5 and fires both events. At 5 lives, adding 1 fires only the cap
		// event, because the value does not change.
		if (newLives < 0) {
			newLives = 0;
		}
		if (newLives > modelSettings.playerLivesMax) {
			newLives = modelSettings.playerLivesMax;
			fireEvent(EVENT_PLAYER_LIVES_TO_SCORE_UPDATED);
		}
		if (oldLives != newLives) {
			player.lives.setValue(newLives);
			fireEvent(EVENT_PLAYER_LIVES_UPDATED);
		}
	}

	@Override
	public void addCoins(int coins) {
		if (coins != 0) {
			player.coins.setValue(player.coins.getValue() + coins);
			// Only spending fires an event, and it carries the negative amount. A zero amount is
			// ignored entirely.
			if (coins < 0) {
				fireEvent(EVENT_PLAYER_COINS_SPENT, coins);
			}
		}
	}

	@Override
	public void buyCoins(int coins) {
		addCoins(coins);
		fireEvent(EVENT_PLAYER_COINS_BOUGHT, coins);
		// This uses the same key as OneTimeOfferApi.ENTRY_KEY_SPECIAL_OFFER_PAYMENT_RECEIVED. Any
		// coin purchase or accrual sets it, and saveOneTimeOffer clears it.
		PreferencesApi.Entry<Boolean> e = preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, "special_offer_payment_received");
		preferencesApi.updateEntry(e, true);
	}

	@Override
	public boolean isEnoughCoins(int price) {
		return player.coins.getValue() >= price;
	}

	@Override
	@Deprecated
	public PreferencesApi.Entry<String> getNavigationTypeEntry() {
		return preferencesApi
				.getEntry(PreferencesApi.Entry.Type.STRING, NavigationType.class.getSimpleName(), NavigationType.RIGHT.toString());
	}

	@Override
	public NavigationType getNavigationType() {
		PreferencesApi.Entry<String> e = preferencesApi
				.getEntry(PreferencesApi.Entry.Type.STRING, NavigationType.class.getSimpleName())
				;
		NavigationType navigationType;
		// A missing entry and a stored name that matches no NavigationType constant both fall back
		// to RIGHT.
		if (e != null && e.getValue() != null) {
			try {
				navigationType = NavigationType.valueOf(e.getValue());
			}
			catch (IllegalArgumentException exception) {
				navigationType = NavigationType.RIGHT;
			}
		}
		else {
			navigationType = NavigationType.RIGHT;
		}
		return navigationType;
	}

	@Override
	public void saveData() {
		// A new object is built each time, so any PlayerData field not copied here is written with
		// its default value.
		PlayerData data = new PlayerData();

		data.coins = player.coins.getValue();
		data.dailyBonusDayNum = player.dailyBonusDayNum;
		data.lastDailyBonusTime = player.lastDailyBonusTime;
		data.lastRateUsPopupShownTime = player.lastRateUsPopupShownTime;
		preferencesApi.saveEntity(data);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);

		if (event.is(PaymentApi.EVENT_STATUS_PURCHASED)) {
			// Argument 0 is the purchased product id, looked up among goldPrices. An unknown id
			// credits nothing.
			GoldPriceInfo gpInfo = findEntity(infoApi.getInfo(RootInfo.class).goldPrices,
					(String) event.getArg(0));
			if (gpInfo != null) {
				buyCoins(gpInfo.coins);
			}
		}
		else if (event.is(OfferRequestApi.EVENT_ACCRUALS_RECEIVED)) {
			// The payout arrives as a decimal string and is truncated toward zero, so "12.9" gives
			// 12 coins. A non-numeric string throws NumberFormatException.
			buyCoins((int) Float.valueOf((String) event.getArg(0)).floatValue());
		}
	}

	@Override
	public int getBagDodgerHighScore() {
		return player.bagDodgerScore.getValue();
	}

	@Override
	public void setBagDodgerHighScore(int score) {
		player.bagDodgerScore.setValue(score);
	}

	@Override
	public void getSponsorOffer(SponsorPayOffer offer) {
		// The event is fired before the store opens, and it carries the offer's link and payout.
		fireEvent(EVENT_PLAYER_COINS_GRAB_IT, offer.link, offer.payout);
		sponsorPayApi.openStore(offer.link);
	}
}
