package com.cm.digger.model.persistence;

import lorvario.util.lang.AbstractEntity;

public class PersistentAwards extends AbstractEntity {

	private static final long serialVersionUID = -3504987413374062641L;

	/**
	 * One array per same-named Award field, indexed like the award list.
	 */
	public boolean isLocked[];
	public boolean isNew[];
	public int currentValue[];
}
