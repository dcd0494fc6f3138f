/*
 * Pairs an UpgradeInfo with a level number. toString renders "name: <name>; level: <level>" and
 * throws NullPointerException if upgradeInfo is null.
 */
package com.cm.digger.model.upgrade;

import com.cm.digger.model.info.UpgradeInfo;

import lorvario.util.lang.AbstractEntity;

public class Upgrade extends AbstractEntity {
	
	private static final long serialVersionUID = -8244842322137476099L;
	
	
	public UpgradeInfo upgradeInfo;	
	public int level;
	
	@Override
	public String toString() {		
		StringBuilder res = new StringBuilder();
		res.append("name: ").append(upgradeInfo.name).append("; ");
		res.append("level: ").append(level);		
		return res.toString();
	}
	

}
