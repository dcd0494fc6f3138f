package com.cm.digger.model.upgrade;

/**
 * Kinds of upgrade. smallerIsBetter makes an improvement lower the base value (the gun reloads
 * faster) instead of raising it.
 */
public enum UpgradeType {
	EXTRALIFE(false), APPETITE(false), SPEED(false), GUN(true), WITS(false), LUCK(false);

	public final boolean smallerIsBetter;

	UpgradeType(boolean smallerIsBetter) {
		this.smallerIsBetter = smallerIsBetter;
	}
}
