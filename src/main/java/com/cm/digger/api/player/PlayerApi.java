/*
 * Declares the player service: coins, lives, score, bag dodger high score, the navigation setting,
 * persistence and sponsor offers. Score, lives, coins and bag dodger score live in named holders
 * whose keys are the HOLDER constants. The EVENT constants share a prefix derived from this
 * interface. The implementation fires them when these values change or coins are bought.
 */
package com.cm.digger.api.player;

import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.player.Player;

import lorvario.common.gdx.api.Api;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.impl.SponsorPayOffer;
import lorvario.util.lang.event.EventHelper;

public interface PlayerApi extends Api {
	/**
	 * These are the keys passed to SystemApi.createHolder when PlayerApiImpl builds the player's
	 * value holders.
	 */
	String HOLDER_PLAYER_BAG_DODGER_SCORE = "Player.bagDodgerScore";
	String HOLDER_PLAYER_COINS = "Player.coins";
	String HOLDER_PLAYER_LIVES = "Player.lives";
	String HOLDER_PLAYER_SCORE = "Player.score";

	String EVENT_PREFIX = EventHelper.getEventPrefix(PlayerApi.class);
	String EVENT_PLAYER_LIVES_UPDATED = EVENT_PREFIX + "EVENT_PLAYER_LIVES_UPDATED";
	String EVENT_PLAYER_LIVE_ADDED_BY_POINTS = EVENT_PREFIX + "EVENT_PLAYER_LIVE_ADDED_BY_POINTS";
	String EVENT_PLAYER_LIVES_TO_SCORE_UPDATED = EVENT_PREFIX + "EVENT_PLAYER_LIVES_TO_SCORE_UPDATED";
	String EVENT_PLAYER_COINS_SPENT = EVENT_PREFIX + "PLAYER_COINS_SPENT";
	String EVENT_PLAYER_COINS_BOUGHT = EVENT_PREFIX + "PLAYER_COINS_BOUGHT";
	String EVENT_PLAYER_COINS_BUY = EVENT_PREFIX + "EVENT_PLAYER_COINS_BUY";
	String EVENT_PLAYER_COINS_GRAB_IT = EVENT_PREFIX + "PLAYER_COINS_GRAB";

	NavigationType getNavigationType();

	PreferencesApi.Entry<String> getNavigationTypeEntry();

	Player getPlayer();

	void addScore(int value);

	void addLives(int lives);

	void buyCoins(int coins);

	void addCoins(int coins);

	boolean isEnoughCoins(int coins);

	void saveData();

	int getBagDodgerHighScore();

	void setBagDodgerHighScore(int score);

	void getSponsorOffer(SponsorPayOffer offer);

}
