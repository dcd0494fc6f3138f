package com.cm.digger.model.info;

import com.cm.digger.model.upgrade.UpgradeType;

import java.util.ArrayList;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

/**
 * One upgrade. prices.get(level) is the price of the next level; the formula, with the variable
 * "level", gives the improvement of that level.
 */
@BeanModelInfo(description = "upgrade")
public class UpgradeInfo extends AbstractEntity {

	private static final long serialVersionUID = 7316520907014736317L;

	public UpgradeType type;
	public String name;
	public int maxLevel;
	public ArrayList<UpgradePriceInfo> prices;
	public String upgradeEffectCalculationFormula;
}
