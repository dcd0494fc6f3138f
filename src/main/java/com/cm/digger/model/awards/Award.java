/*
 * Pairs the fixed description of an award (awardInfo) with the player's progress on it: whether it
 * is still locked, whether it is newly earned, and the value reached so far. toString reads the
 * type and required value from awardInfo, so awardInfo must be set before toString is called.
 */
package com.cm.digger.model.awards;

import com.cm.digger.model.info.AwardInfo;

import lorvario.util.lang.AbstractEntity;

public class Award extends AbstractEntity {

	private static final long serialVersionUID = -8244842324137476099L;

	public enum AwardType {
		apprenticeDigger,
		masterDigger,
		expertDigger,
		endurant,
		tough,
		dieHard,
		constellation,
		exterminator,
		collector,
		ravenous,
		tactician,
		jeweller,
		mechanic,
		bombsAway,
		bigSpender,
		coolAsAnIceCream,
		glitter,
		personal,
		rainOfGems,
		luckyFind,
		noviceArchaeologist,
		masterArchaeologist,
		expertArchaeologist,
		drJones;
	}

	public AwardInfo awardInfo;
	/**
	 * A new award starts locked, not new, and with no progress.
	 */
	public boolean isLocked = true;
	public boolean isNew = false;
	public int currentValue = 0;

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("type: ").append(awardInfo.type).append("; ");
		stringBuffer.append("isLocked: ").append(isLocked).append("; ");
		stringBuffer.append("isNew: ").append(isNew).append("; ");
		stringBuffer.append("currentValue: ").append(currentValue).append("; ");
		stringBuffer.append("requiredValue: ").append(awardInfo.requiredValue).append("; ");
		return stringBuffer.toString();
	}
}
