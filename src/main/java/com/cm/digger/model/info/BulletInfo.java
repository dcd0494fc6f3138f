package com.cm.digger.model.info;

import com.cm.digger.model.powerup.BulletType;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

/**
 * A bullet sold before a level. name gives the icon region name + "Bullet".
 */
@BeanModelInfo(description = "bullet")
public class BulletInfo extends AbstractEntity {

	private static final long serialVersionUID = -6200305540738262627L;

	public BulletType type;
	public String name;
	public int price;
	public String hint;
	/** the shooter goes back to SIMPLE bullets after one shot */
	public Boolean singleShot;
}
