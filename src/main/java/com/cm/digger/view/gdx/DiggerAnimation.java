/*
 * Enumerates four animation identifiers, spelled exactly as the constants appear.
 */
package com.cm.digger.view.gdx;

public enum DiggerAnimation {
	
	gameTimeAnimations,
	effect_combat_buket,
	effect_freeze,
	effect_tap;
	
}
