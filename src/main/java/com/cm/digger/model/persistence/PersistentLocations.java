/*
 * Array form of the Location fields: completed, locked and the six survival counters, with one
 * array per field. Every array stays null until assigned.
 */
package com.cm.digger.model.persistence;

import lorvario.util.lang.AbstractEntity;

public class PersistentLocations extends AbstractEntity {

	
	private static final long serialVersionUID = 2757014098020940909L;
	
	public boolean completed[];
	public boolean locked[];
	
	public int survivalBestRun[];
	public int survivalScore[];
	public int survivalLevel[];
	public int survivalLives[];
	public int survivalBestScore[];
	public int survivalRebirthCount[];
	
	

}
