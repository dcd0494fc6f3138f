package com.cm.digger.model.world;

/**
 * Game mode; code names the mode in the world code and in the title region "textTitle" + code.
 */
public enum PlayMode {
	ARCADE("Arcade"), SURVIVAL("Survival");

	public final String code;

	PlayMode(String code) {
		this.code = code;
	}
}
