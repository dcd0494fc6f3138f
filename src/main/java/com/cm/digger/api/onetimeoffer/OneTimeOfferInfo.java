/*
 * Holds a stored one-time offer: the upgrade at its target level, its full and halved price, and
 * the creation time that expiry is measured from.
 */
package com.cm.digger.api.onetimeoffer;

import com.cm.digger.model.upgrade.Upgrade;

import java.util.Date;

import lorvario.util.lang.AbstractEntity;

public class OneTimeOfferInfo extends AbstractEntity {
	public Upgrade upgrade;
	public int oldPrice;
	public int newPrice;
	public Date createdOn;
}
