/*
 * Describes one power-up offered to the player: its zero-based index, display name and hint text,
 * its PowerUpType, a float increase value and its price, all held in public fields.
 */
package com.cm.digger.model.info;

import com.cm.digger.model.powerup.PowerUpType;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "powerup")
public class PowerUpInfo extends AbstractEntity {

	private static final long serialVersionUID = -4939015557776635859L;

	@BeanModelInfo(description = "powerup index (0-based)")
	public int index;

	@BeanModelInfo(description = "powerup name")
	public String name;

	@BeanModelInfo(description = "powerup type")
	public PowerUpType type;

	@BeanModelInfo(description = "increase powerup")
	public float increase;

	@BeanModelInfo(description = "price")
	public int price;

	@BeanModelInfo(description = "powerup hint text")
	public String hint;

}
