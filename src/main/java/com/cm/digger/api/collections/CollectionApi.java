/*
 * Declares the collection service: persisting collection state, tier arithmetic on item counts,
 * picking an item for a world or a daily bonus, and the names of the events for an item being
 * placed, excavated and received and for a collection completing.
 */
package com.cm.digger.api.collections;

import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.collections.CollectionItem;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.event.EventHelper;

public interface CollectionApi extends Api {
	/**
	 * All four event names below are built from this prefix, which EventHelper derives from this
	 * interface's class.
	 */
	static final String EVENT_PREFIX = EventHelper.getEventPrefix(CollectionApi.class);

	String EVENT_PREFIX_COLLECTION_ITEM_PLACED = EVENT_PREFIX + "_COLLECTION_ITEM_PLACED";
	String EVENT_PREFIX_COLLECTION_ITEM_EXCAVATED = EVENT_PREFIX + "_COLLECTION_ITEM_EXCAVATED";
	String EVENT_PREFIX_COLLECTION_ITEM_RECEIVED = EVENT_PREFIX + "_COLLECTION_ITEM_RECEIVED";
	String EVENT_PREFIX_COLLECTION_COMPLETE = EVENT_PREFIX + "_COLLECTION_COMPLETE";

	void saveData();

	Collection[] getCollections();

	int getItemNumRequiredForNextLevel(int numOfItems);

	int getItemNumWithinTheLevel(int numOfItems);

	void addCollectionItem(CollectionItem collectionItem);

	CollectionItem getRandomCollectionItemForDailyBonus();

	CollectionItem getCurrentCollectionItem();

	void cheatSetCollectionLevel(int i);

	void cheatAddCollectionItem();
}
