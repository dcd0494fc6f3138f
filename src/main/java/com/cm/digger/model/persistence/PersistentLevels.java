package com.cm.digger.model.persistence;

import lorvario.util.lang.AbstractEntity;

public class PersistentLevels extends AbstractEntity {

	private static final long serialVersionUID = 5873320542640372178L;

	/**
	 * One array per same-named Level field, indexed by global level index.
	 */
	public boolean completedByDiamonds[];
	public boolean completedByMonsters[];
	public boolean locked[];
	public int completedStars[];
	public int bestScore[];
}
