package com.cm.digger.model.world;

/**
 * Monster kinds: c is the letter used in WorldInfo.mobs, id the unit id.
 */
public enum MobType {
	NOBBIN('n', "nobbin"), HOBBIN('h', "hobbin"), ROBBIN('r', "robbin"), DOBBIN('d', "dobbin"), BOBBIN('b', "bobbin");

	public final char c;
	public final String id;

	MobType(char c, String id) {
		this.c = c;
		this.id = id;
	}

	/** null when no type uses the letter */
	public static MobType getByCharacter(char c) {
		for (MobType t : values()) {
			if (t.c == c) {
				return t;
			}
		}
		return null;
	}

	/** null when no type uses the id */
	public static MobType getById(String id) {
		for (MobType t : values()) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}
}
