/*
 * Player state: the daily-bonus day and its last time, the last rate-us popup time, and coins,
 * score, lives and bag-dodger score, each held in a Holder<Integer>.
 */
package com.cm.digger.model.player;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Holder;

public class Player extends AbstractEntity {

	
	private static final long serialVersionUID = 1975862238522503527L;	
	
	
	public int dailyBonusDayNum;	
	public long lastDailyBonusTime;
	
	public long lastRateUsPopupShownTime;
	
	public Holder<Integer> coins;        // total coins of player  
	public Holder<Integer> score;        // current score
	public Holder<Integer> lives;        // current lives 
	public Holder<Integer> bagDodgerScore; 
}
