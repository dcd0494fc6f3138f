package com.cm.digger.model.info;

import com.cm.digger.model.powerup.BulletType;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractIdEntity;

/**
 * One kind of game unit, by unit id. Null fields mean the unit does not have the feature. Fields named
 * like fields of Move (dig, immaterial) are copied into the unit's Move.
 */
@BeanModelInfo(description = "game object")
public class ObjectInfo extends AbstractIdEntity {

	private static final long serialVersionUID = 3871524066813398401L;

	/** with height, gives the unit Bounds; at most 1 */
	public Float width;
	public Float height;
	/** bounds are never checked for collisions */
	public Boolean ephemeral;
	/** gives the unit Move, Orientation and the move handlers */
	public Float moveSpeed;
	public Boolean pushBags;
	public Boolean collectsEmeralds;
	public Boolean collectsGold;
	public Boolean collectsPowerUps;
	/** gives the unit a Shooter */
	public String ammoReloadingTimeFormula;
	public BulletType bulletType;
	public Boolean bulletAware;
	public Boolean napalmAware;
	/** view animation speed; values of 0 or less mean 1 */
	public float animationMultiplier;

	public Boolean dig;
	public Boolean immaterial;
}
