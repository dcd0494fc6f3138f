/*
 * Entity of view debug flags: cheats, debug overlays and unit hiding switches, each false until
 * set, since unassigned boolean fields default to false.
 */
package com.cm.digger.view.gdx;

import lorvario.util.lang.AbstractEntity;

public class DiggerViewDebugSettings extends AbstractEntity {

	
	private static final long serialVersionUID = 714373433615609270L;
	public boolean
		dailyBonusCheatEnabled,
		oneTimeOfferCheatEnabled,
		showWorldInfo,
		showPrintWorldButton,
		skipPowerUpsPopup,
		renderWorldDebugView,
		hideUnitDigger,
		hideUnitMob,
		hideUnitBag,
		hideUnitEmerald;

}
