package com.cm.digger.unit.components;

import com.cm.digger.model.powerup.PowerUpType;
import com.cm.digger.model.world.Cell;

import lorvario.common.gdx.unit.Unit;

public class Bag extends WorldComponent {
	/** bag is currently fall or moving downward */
	public boolean falling;
	/** bag is currently wobble above some cell before decided to fall */
	public boolean jittering;
	public float jitterTime;
	public float moveSpeed;
	/** bag falling speed */
	public float fallSpeed;
	/** cell where falling started */
	public Cell fallBeginCell;
	/** time when falling started */
	public float fallBeginTime;
	/**
	 * bag contains gold
	 */
	public boolean gold;

	/**
	 * true if originates from emerald
	 */
	public boolean emerald;
	public PowerUpType powerUpType;
	/** true if bag overlaps an emerald */
	public boolean overlapsEmerald;
	public float lastPushSoundTime;

	@Override
	public void reset() {
		super.reset();
		moveSpeed = 0;
		fallSpeed = 0;
		jitterTime = 0;
		fallBeginCell = null;
		falling = false;
		jittering = false;
		fallBeginTime = 0;
		gold = false;
		emerald = false;
		powerUpType = null;
		overlapsEmerald = false;
		lastPushSoundTime = 0;
	}

	@Override
	public void assertState(Unit unit) {
		super.assertState(unit);

		// at most one of the falling/jittering flags may be set
		assert !falling && !jittering || falling ^ jittering;

		// A three-way XOR holds when exactly one of the flags is set, or all three. It fails when
		// none or two are set.
		assert gold ^ emerald ^ powerUpType != null;
	}

}
