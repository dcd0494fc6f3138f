package com.cm.digger.model.world;

import com.cm.digger.model.info.WorldInfo;
import com.cm.digger.model.powerup.PowerUpType;

/**
 * What a map cell holds when the world is loaded; the lower-cased name is the unit id ("bag" for
 * every BAG_ constant).
 */
public enum ContentType {
	EMERALD(WorldInfo.EMERALD, false, null),
	BAG_GOLD(WorldInfo.BAG_GOLD, true, null),
	BAG_BOOST(WorldInfo.BAG_BOOST, false, PowerUpType.BOOST),
	BAG_NAPALM(WorldInfo.BAG_NAPALM, false, PowerUpType.NAPALM),
	BAG_LIFE(WorldInfo.BAG_LIFE, false, PowerUpType.LIFE),
	BAG_CHARGE(WorldInfo.BAG_CHARGE, false, PowerUpType.RELOAD),
	BAG_FREEZE(WorldInfo.BAG_FREEZE, false, PowerUpType.NITROGEN),
	BAG_IMMATERIALITY(WorldInfo.BAG_IMMATERIALITY, false, PowerUpType.IMMATERIALITY);

	private final char chr;
	/** bag holds gold */
	public final boolean gold;
	/** power-up held by the bag, or null */
	public final PowerUpType powerUpType;

	ContentType(char chr, boolean gold, PowerUpType powerUpType) {
		this.chr = chr;
		this.gold = gold;
		this.powerUpType = powerUpType;
	}

	/** null for ground, tunnel and unknown characters */
	public static ContentType fromChr(char chr) {
		for (ContentType t : values()) {
			if (t.chr == chr) {
				return t;
			}
		}
		return null;
	}
}
