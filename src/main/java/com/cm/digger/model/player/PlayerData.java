/*
 * Plain player data: a coin count, the daily-bonus day and its last time, and the last rate-us
 * popup time.
 */
package com.cm.digger.model.player;

import lorvario.util.lang.AbstractEntity;

public class PlayerData extends AbstractEntity {

	
	private static final long serialVersionUID = 1975862238522503527L;
	
	public int coins;	
	
	public int dailyBonusDayNum;	
	public long lastDailyBonusTime;
	
	public long lastRateUsPopupShownTime;
	
}
