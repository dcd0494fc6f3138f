package com.cm.digger.model.info;

import com.cm.digger.model.powerup.PowerUpType;

import lorvario.beanmodel.BeanModelInfo;

/**
 * A collectible power-up unit (boost, immateriality, reload, life, cherry).
 */
@BeanModelInfo(description = "power-up object")
public class PowerUpObjectInfo extends ObjectInfo {

	private static final long serialVersionUID = 6040725016178203461L;

	public PowerUpType powerUpType;
}
