/*
 * Persisted upgrade state: an int array of levels and one price category number.
 */
package com.cm.digger.model.persistence;

import lorvario.util.lang.AbstractEntity;

public class PersistentUpgrades extends AbstractEntity {
	
	private static final long serialVersionUID = 521695655940728739L;
	

	public int[] levels;	
	public int upgradePriceCategory;

}
