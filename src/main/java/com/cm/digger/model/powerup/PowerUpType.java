/*
 * Maps each power-up to its unit id string. fromUnitId compares ids from the last constant to the
 * first and returns null when none match; a null id throws NullPointerException.
 */
package com.cm.digger.model.powerup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public enum PowerUpType {
	BOOST("boost"),
	IMMATERIALITY("immateriality"),
	NAPALM("napalmGroup"),
	NITROGEN("nitrogen"),
	RELOAD("reload"),
	LIFE("life"),
	CHERRY("cherry");

	private static final Random RND = new Random();

	private static final List<PowerUpType> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
	// the last two types (LIFE, CHERRY) are never picked at random
	private static final int SIZE = VALUES.size() - 2;

	public final String unitId;

	PowerUpType(String unitId) {
		this.unitId = unitId;
	}

	public static PowerUpType fromUnitId(String unitId) {
		for (int i = PowerUpType.values().length - 1; i >= 0; i--) {
			if (unitId.equals(PowerUpType.values()[i].unitId)) {
				return PowerUpType.values()[i];
			}
		}
		return null;
	}

	public static PowerUpType randomPowerUp() {
		// SIZE is 7 - 2 = 5, so nextInt returns 0 to 4, which picks BOOST through RELOAD with
		// equal odds from one shared Random.
		return VALUES.get(RND.nextInt(SIZE));
	}
}
