/*
 * Holds the player's state for one collection: its description, the medal level reached, a shared
 * flag and its items. The level is one of the LEVEL_ constants, from 0 (none) to 3 (gold), and
 * toString needs collectionInfo to be set.
 */
package com.cm.digger.model.collections;

import com.cm.digger.model.info.CollectionInfo;

import lorvario.util.lang.AbstractEntity;

public class Collection extends AbstractEntity {

	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_BRONZE = 1;
	public static final int LEVEL_SILVER = 2;
	public static final int LEVEL_GOLD = 3;

	public CollectionInfo collectionInfo;
	public int level;
	public boolean isShared;
	public CollectionItem[] items;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id: ").append(collectionInfo.locationIndex).append('-').append(collectionInfo.index).append("; ");
		sb.append("game mode: ").append(collectionInfo.gameMode).append("; ");
		return sb.toString();
	}
}
