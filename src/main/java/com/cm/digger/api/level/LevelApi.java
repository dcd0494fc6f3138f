package com.cm.digger.api.level;

import com.cm.digger.model.level.Level;
import com.cm.digger.model.location.Location;
import com.cm.digger.model.world.PlayMode;

import java.util.List;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.event.EventHelper;

/**
 * Events are fired under these names; the level, location and arcade location unlock events carry
 * the unlocked entity as their argument.
 */
public interface LevelApi extends Api {
	String EVENT_PREFIX = EventHelper.getEventPrefix(LevelApi.class);

	String EVENT_SURVIVAL_LEVEL_COMPLETE = EVENT_PREFIX + "SURVIVAL_LEVEL_COMPLETE";
	String EVENT_ARCADE_LEVEL_COMPLETE = EVENT_PREFIX + "ARCADE_LEVEL_COMPLETE";
	String EVENT_LOCATION_UNLOCKED = EVENT_PREFIX + "EVENT_LOCATION_UNLOCKED";
	String EVENT_LEVEL_UNLOCKED = EVENT_PREFIX + "EVENT_LEVEL_UNLOCKED";
	String EVENT_ARCADE_LOCATION_UNLOCKED_BY_COMPLETING_LEVELS = EVENT_PREFIX
			+ "ARCADE_LOCATION_UNLOCKED_BY_COMPLETING_LEVELS";

	/**
	 * Get all game levels
	 */
	Level[] getLevels();

	/***
	 * Get Level by index
	 */
	Level getLevel(int index);

	/**
	 * Level is complete
	 */
	void completeLevel(Level level, Level.Completion completion, int stars);

	/**
	 * Get game levels assigned to location
	 */
	List<Level> getLevels(Location location);

	/**
	 * Unlock new level
	 */
	void unlockLevel(Level level);

	/**
	 * Level is locked and can be unlocked by stars or coins
	 */
	boolean canUnlockLevel(Level level);

	/**
	 * Level is last for Location
	 */
	boolean isLastLocationLevel(Level level);

	/**
	 * Unlock location if player has enough coins
	 */
	void unlockLocation(Location location);

	/**
	 * Location is locked and player has enough coins to unlock it
	 */
	boolean canUnlockLocation(Location location);

	/**
	 * Gets all game locations
	 */
	List<Location> getLocations();

	/**
	 * Returns location by its index
	 */
	Location getLocation(int locIndex);

	/**
	 * Returns currently active play mode
	 */
	PlayMode getPlayMode();

	void setPlayMode(PlayMode playMode);

	/**
	 * Returns currently active location
	 */
	Location getLocation();

	/**
	 * Set active location
	 */
	void setLocation(Location location);

	/**
	 * Get completed stars points for location
	 */
	int getCompletedStars(Location location);

	/**
	 * Location is the last in game
	 */
	boolean isLastLocation(Location location);

	/**
	 * Restores survival lives to base lives plus the lives upgrade and zeroes survival score,
	 * level and rebirth count; best run and best score are kept.
	 */
	void resetLocation(Location location);

	int getGainedStarsCount();

	/**
	 * True if at least one location has every level unlocked and completed in the given way.
	 */
	boolean isAllLevelsInLocationCompletedBy(Level.Completion completion);

	boolean isAllLevelsInLocationCompleted(Location location);

	/**
	 * Get location completion state in progress, from 0 to 1
	 */
	float getLocationProgress(Location location);

	/**
	 * Get the amount of coins needed to unlock level
	 */
	int getLevelUnlockPrice(Level level);

	/**
	 * Write changes to preferences
	 */
	void saveData();

	/**
	 * Builds a new level on each call, outside the level list, so its state is never saved.
	 */
	Level getBagDodgerLevel();
}
