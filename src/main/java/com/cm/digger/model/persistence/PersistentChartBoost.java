/*
 * Persisted entity storing a single long, lastAdv, which starts at 0.
 */
package com.cm.digger.model.persistence;

import lorvario.util.lang.AbstractEntity;

public class PersistentChartBoost extends AbstractEntity {

	
	private static final long serialVersionUID = -5327086919933847956L;
	
	public long lastAdv = 0;

}
