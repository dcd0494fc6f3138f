package com.cm.digger;

import lorvario.util.lang.AbstractEntity;

/**
 * Debug switches of the game model, kept in the preferences. All start false.
 */
public class DiggerDebugSettings extends AbstractEntity {

	private static final long serialVersionUID = -1297446713207745340L;

	public boolean
		/** ammo reloads in 0.1 s */
		diggerFastAmmoReload,
		/** the digger moves three times as fast */
		diggerTrippleMoveSpeed,
		/** every new monster turns hobbin after 2 s */
		mobGenerateAngry,
		/** no monsters are spawned */
		mobGenerateDisabled;
}
