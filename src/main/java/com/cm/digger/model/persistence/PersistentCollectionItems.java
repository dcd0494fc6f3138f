/*
 * Persisted entity wrapping one int array, numberOfItems, which stays null until assigned.
 */
package com.cm.digger.model.persistence;

import lorvario.util.lang.AbstractEntity;

public class PersistentCollectionItems  extends AbstractEntity {

	private static final long serialVersionUID = 521695653940728749L;
	
	public int numberOfItems[];

}
