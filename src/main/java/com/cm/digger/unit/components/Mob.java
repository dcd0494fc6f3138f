package com.cm.digger.unit.components;

import com.cm.digger.model.world.MobType;

public class Mob extends WorldComponent {
	public MobType type;
	/** mutated to hobbin: digs and breaks bags */
	public boolean hobbin;
	/** grows while the mob is stuck; at angerThreshold it mutates to hobbin */
	public float angerCounter;
	public float angerThreshold;
	public float angerDeadendValue;
	public float defaultSpeed;
	/** speed for one cell after a slow-down behind another mob */
	public float turnSpeed;
	public boolean turnSpeedSet;
	public float hobbinModeDuration;
	public float wrongDirProbability;
	/** time of the next path retry */
	public float pathLookupTime;
	public boolean pathUpdateDisabled;
	/** frame of the last contact with another mob; -2 so that frame 1 is not a continued contact */
	public int monsterCollisionLastFrame = -2;

	@Override
	public void reset() {
		super.reset();
		type = null;
		hobbin = false;
		angerCounter = 0;
		angerThreshold = 0;
		angerDeadendValue = 0;
		defaultSpeed = 0;
		turnSpeed = 0;
		turnSpeedSet = false;
		hobbinModeDuration = 0;
		wrongDirProbability = 0;
		pathLookupTime = 0;
		pathUpdateDisabled = false;
		monsterCollisionLastFrame = -2;
	}
}
