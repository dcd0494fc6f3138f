/*
 * Sets the price for one upgrade level, together with a list of PriceCategory entries that hold
 * further prices.
 */
package com.cm.digger.model.info;

import java.util.ArrayList;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "upgrade price")
public class UpgradePriceInfo extends AbstractEntity {

	private static final long serialVersionUID = -4939015557776635859L;

	@BeanModelInfo(description = "upgrade level")
	public int level;

	@BeanModelInfo(description = "upgrade price")
	public int price;

	/**
	 * Has no initializer, so it is null until assigned and readers must allow for that.
	 */
	@BeanModelInfo(description = "price category")
    public ArrayList<PriceCategory> priceCategory;
}
