/*
 * Persisted entity holding three arrays: shared flags, level numbers and
 * PersistentCollectionItems. Each stays null until assigned.
 */
package com.cm.digger.model.persistence;

import lorvario.util.lang.AbstractEntity;

public class PersistentCollections extends AbstractEntity {

	
	private static final long serialVersionUID = 521695655945728749L;
	
	public boolean isShared[];
	
	public int level[];
	
	public PersistentCollectionItems[] items;
}
