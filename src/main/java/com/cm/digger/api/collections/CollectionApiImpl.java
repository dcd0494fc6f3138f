/*
 * Keeps the player's collections in memory: init builds them from info and overlays saved levels,
 * shared flags and item counts, and saveData writes those three things back. As a world event
 * consumer it may, on each world load, pick an item from the lowest-level collection for the
 * current location and play mode, and hide it under a filled region holding an emerald. As a world
 * update listener it then uncovers that item cell by cell. When the world completes with the item
 * excavated, addCollectionItem increments the stored count, recomputes collection levels and fires
 * the received event. init must run before any other call, because collections is null until then.
 */
package com.cm.digger.api.collections;

import com.badlogic.gdx.math.Vector2;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.api.world.WorldUpdateListener;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.collections.CollectionItem;
import com.cm.digger.model.info.CollectionInfo;
import com.cm.digger.model.info.CollectionItemInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.persistence.PersistentCollectionItems;
import com.cm.digger.model.persistence.PersistentCollections;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.IEvent;
import lorvario.util.math.CalcUtils;

public class CollectionApiImpl extends AbstractApi implements CollectionApi, WorldUpdateListener {
	public ApiHolder apiHolder; 
	
    public InfoApi infoApi;
    public PreferencesApi preferencesApi;
    
    // contains all the collections, loaded from info and updated from the saved data
    private Collection[] collections;
    /**
     * The item hidden in the current world; null when none was rolled or no location fit, and
     * cleared on every world load.
     */
    private CollectionItem currentCollectionItem = null;
    
    /**
     * Order matters: loadSavedCollections indexes into the array that loadCollections builds, so
     * the info must be loaded first.
     */
    public void init() {
    	super.init();
        infoApi = context.getBean(InfoApi.class);
        preferencesApi = context.getBean(PreferencesApi.class);

    	// Subscribes to world events so consumeEvent sees load, complete and destroy; destroy
    	// removes the subscription again.
    	apiHolder.getWorldApi().addEventConsumer(this);
    	
    	// Loads the collections from info
        loadCollections();
        
        // Reads the persistent data and applies the modifications on collections loaded from info    	
        loadSavedCollections();
	}

    public void destroy() {
        super.destroy();
        apiHolder.getWorldApi().removeEventConsumer(this);        
    }
    
	/**
	 * Builds one Collection per info entry, in info order, so array positions match the positions
	 * used by the saved data. Every collection starts with isShared true, and each item gets its
	 * shape from createCollectionItem plus a back reference to its collection.
	 */
	private void loadCollections() {
		List<CollectionInfo> collectionInfo = infoApi.getInfo(RootInfo.class).collections;
        collections = new Collection[collectionInfo.size()];
        int collectionCount = collectionInfo.size();
        for(int i=0; i<collectionCount; i++) {
        	CollectionInfo infoCollection = collectionInfo.get(i);
        	Collection collection = new Collection();
        	collection.collectionInfo = infoCollection;
        	collection.isShared = true;
        	collection.items = new CollectionItem[infoCollection.items.size()];
        	int collectionItemsCount = infoCollection.items.size();
            for(int j=0; j < collectionItemsCount; j++) {
            	CollectionItem collectionItem = createCollectionItem(infoCollection.items.get(j));
            	collectionItem.collection = collection; 
            	collection.items[j] = collectionItem;            	
            }
            
            collections[i] = collection;
        }
	}
    
	/**
	 * Saved arrays are matched by position, and only the shortest of the three lengths is applied,
	 * so collections beyond it keep their info defaults; a save without isShared leaves every
	 * collection shared. Any exception is logged and stops further copying: collections already
	 * processed keep their saved values and the rest keep their defaults.
	 */
	private void loadSavedCollections() {
    	try {
            PersistentCollections savedCollection = 
            		preferencesApi.loadEntity(PersistentCollections.class);
            if(savedCollection != null) {
            	for(int i=0; i < collections.length && i < savedCollection.level.length && i < savedCollection.items.length; i++) {
                    Collection collection = collections[i];
                    collection.level = savedCollection.level[i];
                    if (savedCollection.isShared != null) {
                    	collection.isShared = savedCollection.isShared[i];
                    } else {
                    	collection.isShared = true;
                    }
                    
                    // copy the numbers of items that we have
                    for (int j=0; j < collection.items.length && j < savedCollection.items[i].numberOfItems.length; j++) {
                    	// Counts are copied by item position; extra saved entries or extra info
                    	// items are skipped.
                    	collection.items[j].numOfItems = savedCollection.items[i].numberOfItems[j];
                    }
            	}            	
            }
        } catch (Exception e) {
            log.warn("Failed to apply persisten collections", e);
        }
	}	
	
	@Override
	public Collection[] getCollections() {
		return collections;
	}

	@Override
	public void saveData() {
		// Writes exactly the layout loadSavedCollections reads: for each collection its level, its
		// shared flag and an int array of item counts by position.
		PersistentCollections persistentCollections = new PersistentCollections();
		persistentCollections.level = new int[collections.length];
		persistentCollections.isShared = new boolean[collections.length];
		persistentCollections.items = new PersistentCollectionItems[collections.length];
		for (int i = 0; i < collections.length; i++) {
			persistentCollections.level[i] = collections[i].level;
			persistentCollections.isShared[i] = collections[i].isShared;

			persistentCollections.items[i] = new PersistentCollectionItems();

			CollectionItem[] collectionItems =  collections[i].items;
			persistentCollections.items[i].numberOfItems = new int[collectionItems.length];
			for (int j = 0; j < collectionItems.length; j++) {
				persistentCollections.items[i].numberOfItems[j] = collectionItems[j].numOfItems;
			}
		}

		preferencesApi.saveEntity(persistentCollections);
	}

	/**
	 * The bronze, silver and gold settings are tier sizes, not running totals, and this returns
	 * the size of the tier the count falls in. With bronze 3, silver 5 and gold 10, a count of 2
	 * gives 3, 4 gives 5, and 8 or more gives 10.
	 */
	@Override
	public int getItemNumRequiredForNextLevel(int numOfItems) {
		int levelGold = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelGold;
		int levelSilver = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelSilver;
		int levelBronze = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelBronze;
		if (numOfItems < levelBronze) {
			return levelBronze;
		}
		else if (numOfItems < levelBronze + levelSilver) {
			return levelSilver;	
		}
		else {
			return levelGold;
		}
	}

	/**
	 * Subtracts the tiers already filled. With bronze 3 and silver 5, a count of 2 gives 2, 4
	 * gives 1 and 9 gives 1; the gold tier has no cap, so 20 gives 12.
	 */
	@Override
	public int getItemNumWithinTheLevel(int numOfItems) {
		int levelSilver = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelSilver;
		int levelBronze = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelBronze;
		
		if (numOfItems < levelBronze) {
			return numOfItems;
		}
		else if (numOfItems < levelBronze + levelSilver) {
			return numOfItems - levelBronze;
		}
		else {
			return numOfItems - levelBronze - levelSilver;	
		}
	}
	
	@Override
	public CollectionItem getCurrentCollectionItem() {
		return currentCollectionItem;
	}
	
	@Override
	public void consumeEvent(IEvent event) {
		// A world load first drops the previous item, so it never carries into the next world;
		// worlds with no mobs never get an item.
		if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
			currentCollectionItem = null;
			if (apiHolder.getWorldApi().getWorld().info.mobCountTotal > 0) {
				float collectionProbability = infoApi.getInfo(RootInfo.class).modelSettings.collectionItemProbabilityOnLevel;
				// The configured chance passes through the upgrade luck bonus before the single
				// roll below.
				collectionProbability = apiHolder.getUpgradeApi().getLuckImprovement(collectionProbability);
				// check the probability of getting a colletion item on this level 
				if (CalcUtils.random().nextFloat() < collectionProbability) {
					currentCollectionItem = chooseCollectionItem(true);
					if (currentCollectionItem != null) {
						// collect the fully filled regions that contain an emerald
						ArrayList<Vector2> possibleLocations = new ArrayList<Vector2>();
						World world = apiHolder.getWorldApi().getWorld();
						// loop through every cell of the world 
						for (int y = 0; y < world.height; y++) {
							for (int x = 0; x < world.width; x++) {
								Cell cell = world.getCell(x, y);
								if (!cell.isEmpty()) {
									// collection item should fit
									if (x + currentCollectionItem.width <= world.width && y + currentCollectionItem.height <= world.height) {
										
										// see if the first cell contains any emerald
										boolean isEmptyRegion = false;
										boolean containsEmerald = false;
										for (int ui = 0; ui < cell.units.size(); ui++) {
											if (DiggerUnitHelper.isEmerald(cell.units.get(ui))) {
												containsEmerald = true;
												break;
											}
										}
										
										// check if the collection item can be placed here and if it contains emeralds
										for (int i = 0; i < currentCollectionItem.height; i++) {
											for (int j = 0; j < currentCollectionItem.width; j++) {
												// skip the one that we already checked
												if (j == 0 && i == 0) {
													continue;
												} 
												Cell regionCell = world.getCell(x+j,  y+i);
												if (!regionCell.isEmpty()) {
													// check this cell for emeralds
													for (int ui = 0; ui < regionCell.units.size(); ui++) {
														if (DiggerUnitHelper.isEmerald(regionCell.units.get(ui))) {
															containsEmerald = true;
															break;
														}
													}		
												}
												else {
													// One empty cell rules out this corner, and both
													// loops stop early.
													isEmptyRegion = true;
	 												break;													
												}												
											}
											if (isEmptyRegion) {
												break;
											}
										}
										
										if (!isEmptyRegion && containsEmerald) {
											// Stores the anchor cell's own coordinates, which
											// become the item's bounds origin.
											possibleLocations.add(new Vector2(cell.x, cell.y));	
										}
									}
								}
							}
						}
						
						// choose randomly one of the possible locations; without any, no item is placed
						if (possibleLocations.size() > 0) {
							// With a single candidate the index stays 0 and no random draw is
							// made.
							int locationIndex = 0;
							if (possibleLocations.size() > 1) {
								locationIndex = CalcUtils.random(0, possibleLocations.size()-1);
							}
							// create the bounds - the collection item has been placed 
							currentCollectionItem.bounds = new Bounds();
							// Bounds are set before the placed event fires and before the listener
							// is registered, so cellEmptied only ever sees the final position.
							currentCollectionItem.bounds.x = possibleLocations.get(locationIndex).x;
							currentCollectionItem.bounds.y = possibleLocations.get(locationIndex).y;
							
							// fire the event
							fireEvent(EVENT_PREFIX_COLLECTION_ITEM_PLACED, currentCollectionItem);
							
							// register to get exploration updates
							apiHolder.getWorldApi().addWorldUpdateListener(this);							
						}
						else {
							// Clearing here keeps an item that could not be hidden away from
							// cellEmptied and from the completion check.
							currentCollectionItem = null;
						}
					}
				}
			}
		} 
		
		
		// Only an item that reports isExcavated when the world completes is credited; otherwise
		// nothing is added.
		if (event.is(WorldApi.EVENT_WORLD_COMPLETED) && currentCollectionItem != null && currentCollectionItem.isExcavated()) {
			addCollectionItem(currentCollectionItem);
		}
		
		// The listener is registered only when an item was placed. currentCollectionItem itself is
		// left as it is until the next load clears it.
		if (event.is(WorldApi.EVENT_WORLD_DESTROYED) && currentCollectionItem != null) {
			// un-subscribe from the updates of the world cells
			apiHolder.getWorldApi().removeWorldUpdateListener(this);
		}
	}
	
	/**
	 * Picks only from collections at the lowest level among the candidates, which steers picks
	 * toward the least advanced collections. With checkCurrentLocations, only collections matching
	 * the world's location index and the level API's play mode are candidates. Returns a fresh
	 * copy, never the stored item, so excavating it does not change stored counts; returns null
	 * when no collection qualifies.
	 */
	private CollectionItem chooseCollectionItem(boolean checkCurrentLocations) {
		// get all the possible collections: the ones of the current location and play mode, or all of them
		ArrayList<Collection> possibleCollections = new ArrayList<Collection>();
		ArrayList<Integer> collectionLevels = new ArrayList<Integer>();
		for (Collection collection : collections) {			
			if (checkCurrentLocations) {
				if(collection.collectionInfo.locationIndex == apiHolder.getWorldApi().getWorld().level.location.locationInfo.index &&
					collection.collectionInfo.gameMode == apiHolder.getLevelApi().getPlayMode()) {
					possibleCollections.add(collection);
					if (!collectionLevels.contains(collection.level)) {
						collectionLevels.add(collection.level);
					}
				} 
			} else {
				possibleCollections.add(collection);
				if (!collectionLevels.contains(collection.level)) {
					collectionLevels.add(collection.level);
				}
			}
		}
		
		if (possibleCollections.size() > 0) {
			// after gathering the possible collection, look for the lowest level 
			int minimumCollectionLevel = -1;
			// -1 marks that no level has been seen yet; levels [1, 0, 2] give a minimum of 0.
			for (int i=0; i < collectionLevels.size(); i++) {
				if (minimumCollectionLevel == -1) {
					minimumCollectionLevel = collectionLevels.get(i);
				}
				else {
					// if next one is smaller, choose it 
					if (minimumCollectionLevel > collectionLevels.get(i)) {
						minimumCollectionLevel = collectionLevels.get(i);
					}
				}
			}
			
			// get all the collections with that level
			ArrayList<Collection> onlyLowLevelCollections = new ArrayList<Collection>();
			for (int i=0; i < possibleCollections.size(); i++) {
				Collection collection = possibleCollections.get(i);
				if (collection.level == minimumCollectionLevel) {
					onlyLowLevelCollections.add(collection);
				}
			}
			
			if (onlyLowLevelCollections.size() > 0) {
				// choose one of these collections
				Collection selectedCollection = null; 
				if (onlyLowLevelCollections.size() > 1) {
					selectedCollection = onlyLowLevelCollections.get(CalcUtils.random(0, onlyLowLevelCollections.size()-1));
				}
				else {
					// only one to pick from 
					selectedCollection = onlyLowLevelCollections.get(0);
				}
				
				// get the items of the collection whose level is not above the collection level
				ArrayList<CollectionItem> possibleItems = new ArrayList<CollectionItem>();
				// Prefers items whose own tier from getItemLevel is not above the collection
				// level; in a level-0 collection that means items with fewer copies than the
				// bronze count.
				for (CollectionItem item : selectedCollection.items) {
					int itemLevel = getItemLevel(item.numOfItems);
					if (itemLevel <= selectedCollection.level) {
						possibleItems.add(item);
					}
				}
				
				// choose randomly from the ones that have a lower level or that are equal to the level of the collection
				int randomIndex = 0;
				// When every item is already above the collection's level, the draw falls back to
				// all items of the collection.
				if (possibleItems.size() > 0) {
					if (possibleItems.size() == 1) {
						randomIndex = 0;
					} else {
						randomIndex = CalcUtils.random(0, possibleItems.size()-1);
					}
				}
				else {
					// no such items, choose randomly between any of the items of the collection
					randomIndex = CalcUtils.random(0, selectedCollection.items.length-1); 
				}				
				
				int itemIndex = 0;
				if (randomIndex >= 0) {
					itemIndex = randomIndex;
				}
				
				// clone the selected collection item
				CollectionItem originalItem;
				if (possibleItems.size() > 0) {
					// The index is clamped to the last candidate in case the draw reaches the list
					// size.
					originalItem = possibleItems.get(itemIndex > possibleItems.size() - 1 ? possibleItems.size()-1 : itemIndex);
				} else {
					originalItem = selectedCollection.items[itemIndex];
				}
				CollectionItem selectedCollectionItem = cloneCollectionItem(originalItem);
				// Bounds start at their defaults; consumeEvent overwrites x and y once a location
				// is found.
				selectedCollectionItem.bounds = new Bounds();
				return selectedCollectionItem; 
			}
			else {
				// no collections with that level, returning null
				return null;
			}
		}
		else {
			// no possible collections, returning null
			return null;			
		}   				
	}
	
	/**
	 * Rebuilding from the shared info gives the copy its own solid shape cells and keeps the
	 * stored collection reference; the copy's count stays at a new object's default.
	 */
	private CollectionItem cloneCollectionItem(CollectionItem originalItem) {
		CollectionItem collectionItem = createCollectionItem(originalItem.collectionItemInfo);
		collectionItem.collection = originalItem.collection;
		return collectionItem;
	}

	/**
	 * Parses the shape text: each line is a row, the first trimmed line sets the width, and 'x'
	 * marks a solid cell, which gets a non-empty Cell; any other character leaves that slot null.
	 * Rows "xx" and "x." give width 2, height 2 and solid cells at (0,0), (1,0) and (0,1).
	 */
	private CollectionItem createCollectionItem(CollectionItemInfo collectionItemInfo) {
		CollectionItem collectionItem = new CollectionItem();
		collectionItem.collectionItemInfo = collectionItemInfo;
		List<String> shapeLines = StringHelper.splitLines(collectionItemInfo.shape);
		collectionItem.width = shapeLines.get(0).trim().length();
		collectionItem.height = shapeLines.size();
		collectionItem.cells = new Cell[collectionItem.width * collectionItem.height];
		for (int i=0; i < collectionItem.height; i++) {
			String line = shapeLines.get(i).trim();
			for (int j=0; j < collectionItem.width; j++) {
				if (line.charAt(j) == 'x') {
					Cell cell = new Cell();
					cell.empty = false;
					collectionItem.setCell(cell, j, i);
				}
			}
		}
		
		return collectionItem;
	}
	
	/**
	 * Only raises a collection from below 1 to 1, and only once every item has at least the bronze
	 * count; the complete event fires for that rise.
	 */
	private void updateCollectionLevels() {
		// go through all the collections 
		for (Collection collection : collections) {
			boolean bronzeItemsMissing = false;
			boolean silverItemsMissing = false;
			boolean goldItemsMissing = false;
			
			int oldLevel = collection.level; 
			CollectionItem[] collectionItems = collection.items;
			for (CollectionItem item : collectionItems) {
				int itemLevel = getItemLevel(item.numOfItems);
				if (itemLevel < 3) {
					goldItemsMissing = true; 
				}
				if (itemLevel < 2) {
					silverItemsMissing = true;  
				}
				if (itemLevel < 1) {
					bronzeItemsMissing = true;
				}
			}
			
			int collectionLevel = 0;
			if (goldItemsMissing) {
				collectionLevel = collection.level; 
			}
			
			int moreCollectionLevel = 0;
			if (silverItemsMissing) {
				moreCollectionLevel = collection.level;
			}
			
			// the collection reaches level 1 only when no bronze items are missing
			int even_more_collectionLevel = 0;
			if (!bronzeItemsMissing) {
				even_more_collectionLevel = 1;
			}
					
			if (oldLevel < even_more_collectionLevel) {
				// the collection level has increased
				collection.level = even_more_collectionLevel; 
				
				// Reaching level 1 clears isShared, and saveData persists that change.
				if (collection.level == 1) {
					collection.isShared = false;
				}
				
				fireEvent(EVENT_PREFIX_COLLECTION_COMPLETE, collection);
			}			
		}		
	}

	/**
	 * Maps a count to its tier using running totals of the tier sizes. With bronze 3, silver 5 and
	 * gold 10, counts of 2, 3, 8 and 18 give 0, 1, 2 and 3.
	 */
	private int getItemLevel(int numOfItems) {
		int levelGold = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelGold;
		int levelSilver = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelSilver;
		int levelBronze = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelBronze;
		
		if (numOfItems < levelBronze) {
			return 0;
		}
		else if (numOfItems < levelBronze + levelSilver) {
			return 1;	
		}
		else if (numOfItems < levelBronze + levelSilver + levelGold) {
			return 2;	
		}
		else {
			return 3;
		}
	}
	
	@Override
	public void cellEmptied(Cell cell) {
		// ignore if there is no collection item or it is already excavated
		if (currentCollectionItem == null || currentCollectionItem.isExcavated()) {
			return;
		}
		// see if the emptied cell is within the bounds of the offered collection item
		int cellX = cell.x;
		int cellY = cell.y;
		if (cellX >= currentCollectionItem.bounds.x && cellX < currentCollectionItem.bounds.x + currentCollectionItem.width &&
			cellY >= currentCollectionItem.bounds.y && cellY < currentCollectionItem.bounds.y + currentCollectionItem.height) {
			
			// Converts the world cell to item-local coordinates; bounds are floats, so the origin
			// is cast to int before subtracting.
			int itemCellX = cellX - (int)currentCollectionItem.bounds.x;
			int itemCellY = cellY - (int)currentCollectionItem.bounds.y;
			assert itemCellX >= 0 && itemCellX < currentCollectionItem.width;
			assert itemCellY >= 0 && itemCellY < currentCollectionItem.height;
			
			// here we intersect with the collection item
			Cell collectionItemCell = currentCollectionItem.getCell(itemCellX, itemCellY);
			if(collectionItemCell == null || collectionItemCell.empty) {
				return; //This cell is empty in item shape
			}
							
			// mark this part of the item as uncovered
			collectionItemCell.empty = true;
			
			// notify once the whole item is excavated
			if (currentCollectionItem.isExcavated()) {
				// Once isExcavated reports true, later calls return at the guard at the top, so
				// further emptied cells do not repeat this event.
				fireEvent(EVENT_PREFIX_COLLECTION_ITEM_EXCAVATED, currentCollectionItem);
			}
		}
	}

	/**
	 * No-op, because only emptied cells uncover the item.
	 */
	@Override
	public void cellExcavated(Cell cell, Dir dir) {
		
	}

	@Override
	public void cellEdgeDestroyed(Cell cell, Dir dir) {
		
	}

	/**
	 * Picks across all collections regardless of location or play mode; the result is not placed
	 * in any world, so its bounds keep their defaults.
	 */
	@Override
	public CollectionItem getRandomCollectionItemForDailyBonus() {
		return chooseCollectionItem(false);
	}

	/**
	 * Matches items by the id text each one writes into the builder rather than by reference,
	 * because items from chooseCollectionItem are copies. The builder is reused and cleared after
	 * each id.
	 */
	@Override
	public void addCollectionItem(CollectionItem itemToAdd) {
		// search through the collections to find this item
		StringBuilder itemToAddId = new StringBuilder();
		itemToAdd.getId(itemToAddId);
		String idToFind = itemToAddId.toString();
		itemToAddId.setLength(0);
		
		boolean collectionItemFound = false;
		boolean isCollectionCompleted = true;
		for (Collection collection : collections) {
			for (CollectionItem item : collection.items) {
				item.getId(itemToAddId);
				String id = itemToAddId.toString();
				itemToAddId.setLength(0);
				
				// Only the first matching item, in the first collection that has one, is
				// incremented.
				if (id.equals(idToFind)) {
					// this is the item to increase 
					item.numOfItems = item.numOfItems + 1;
					collectionItemFound = true; 
					break;
				}
			}
			if (collectionItemFound) {
				for (CollectionItem item : collection.items) {
					// The flag ends up true only when every item of that collection now has
					// exactly one copy, which means this addition completed the first full set. If
					// no item matched, the argument's flag is left unchanged.
					if (item.numOfItems !=  1) {
						isCollectionCompleted = false;
						break;
					}
				}
				
				itemToAdd.isItemCompletedCollection = isCollectionCompleted;
				
				// break the for loop as soon as we found one
				break;
			}
		}
		
		// Levels are recomputed and the event fires even when no item matched. Counts change in
		// memory only until saveData is called.
		updateCollectionLevels();		
		
		fireEvent(EVENT_PREFIX_COLLECTION_ITEM_RECEIVED, itemToAdd);
	}

	@Override
	public void cheatSetCollectionLevel(int level) {
		int numOfNecessaryItems = 0;
		int levelGold = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelGold;
		int levelSilver = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelSilver;
		int levelBronze = infoApi.getInfo(RootInfo.class).modelSettings.collectionLevelBronze;
		
		switch (level) {
		case 1:
			numOfNecessaryItems = levelBronze;
			break;
		case 2:
			numOfNecessaryItems = levelBronze + levelSilver;
			break;
		case 3:
			numOfNecessaryItems = levelBronze + levelSilver + levelGold;
			break;
		default:
			break;
		}
		
		for (Collection collection : collections) {
			collection.level = level;
			CollectionItem[] collectionItems = collection.items;
			for (CollectionItem item : collectionItems) {
				item.numOfItems = numOfNecessaryItems;
			}
		}
		saveData();
	}

	/**
	 * Adds one copy to every item of every collection and saves, without recomputing levels or
	 * firing events.
	 */
	@Override
	public void cheatAddCollectionItem() {
		for (Collection collection : collections) {
			CollectionItem[] collectionItems = collection.items;
			for (CollectionItem item : collectionItems) {
				item.numOfItems = item.numOfItems + 1;
			}
		}
		saveData();
	}	
}
