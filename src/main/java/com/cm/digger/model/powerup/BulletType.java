package com.cm.digger.model.powerup;

/**
 * Kinds of bullet; their effects are applied by ShootHandler and the collision handlers.
 */
public enum BulletType {
	SIMPLE, FOURWAY, SEEKER, PIERCING, MAGIC, EXPLOSIVE, FREEZING
}
