/*
 * Configures the three bonus slots offered for one day of the daily bonus sequence, and dayNr
 * names that day.
 */
package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "collection style")
public class DailyBonusInfo extends AbstractEntity {

	private static final long serialVersionUID = -3929015554376635859L;

	@BeanModelInfo(description = "Day number to which this bonus belongs")
	public int dayNr;
	
	/**
	 * Each slot's int also selects the kind of reward: per the descriptions, a value of 0 or more
	 * is a coin amount and a negative value means an archaeological item, so 100 gives 100 coins
	 * while -1 gives an item.
	 */
	@BeanModelInfo(description = "Amount of coins for first bag or archeological item if value is less than 0")
	public int bonus1;
	
	@BeanModelInfo(description = "Amount of coins for first bag or archeological item if value is less than 0")
	public int bonus2;
	
	@BeanModelInfo(description = "Amount of coins for first bag or archeological item if value is less than 0")
	public int bonus3;
}
