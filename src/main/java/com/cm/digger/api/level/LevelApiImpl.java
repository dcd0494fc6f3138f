/*
 * Builds the game's locations and levels from info data, lays saved progress from preferences over
 * them, and keeps lock, completion and survival state as play goes on. init must run first: it
 * builds locations, then levels, since each level finds its location by index range, and it
 * registers for upgrade events. Completing, unlocking and resetting change the shared Level and
 * Location objects in place and broadcast entity updates and LevelApi events. Nothing is written
 * to storage until saveData copies both collections into index-parallel arrays, which the apply
 * methods read back by the same indices.
 */
package com.cm.digger.api.level;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.info.LocationInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.info.WorldInfo;
import com.cm.digger.model.info.WorldsInfo;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.location.Location;
import com.cm.digger.model.persistence.PersistentLevels;
import com.cm.digger.model.persistence.PersistentLocations;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.model.upgrade.UpgradeType;
import com.cm.digger.model.world.PlayMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.event.IEvent;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class LevelApiImpl extends AbstractApi implements LevelApi {

	protected static final Log LOG = LogFactory.getLog(LevelApiImpl.class);

	/**
	 * stars amount needed to unlock n-th level
	 */
	private static int[] unlockLevelStars = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 17, 19, 21, 23,
			25, 0, 1, 2, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20,
			22, 24, 27, 30, 33, 36, 39, 42, 45 };

	private Level[] levels;
	private List<Location> locations;
	public ApiHolder apiHolder;
	public InfoApi infoApi;
	public PreferencesApi preferencesApi;
	
	/**
	 * The active location; init sets it to the first location, so at least one location must
	 * exist.
	 */
	Location location = null;

	/**
	 * Filled only in initLevels; each list holds a location's levels in ascending index order, so
	 * element 0 is the location's first level.
	 */
	private final Map<Location, List<Level>> locationLevelsMap = new HashMap<Location, List<Level>>();

	/**
	 * Read by completeLevel, consumeEvent and getLocationProgress to choose between arcade and
	 * survival handling.
	 */
	PlayMode playMode = PlayMode.ARCADE;

	@Override
	public void init() {
		super.init();

		// Both beans must be set before initLocations, because resetLocation reads base lives from
		// infoApi.
		infoApi = context.getBean(InfoApi.class);
		preferencesApi = context.getBean(PreferencesApi.class);

		// Locations are built and restored before levels, because findLocationForWorld walks the
		// locations list.
		initLocations();
		applyPersistentLocations();
		
		location = getLocation(0);
		
		initLevels();
		applyPersistentLevels();
		
		// Registering here lets consumeEvent see upgrade entity updates and raise survival lives.
		apiHolder.getUpgradeApi().addEventConsumer(this);
	}
	

	private void initLocations() {
		List<LocationInfo> list = getLocationInfos();
		locations = new ArrayList<Location>(list.size());

		for (LocationInfo locationInfo : list) {
			Location location = new Location();
			// Only the location with index 0 starts unlocked; saved data may change this later.
			location.locked = locationInfo.index > 0;
			location.locationInfo = locationInfo;
			resetLocation(location);
			locations.add(location);
		}
	}

	private void applyPersistentLocations() {
		try {
			PersistentLocations pe = preferencesApi.loadEntity(PersistentLocations.class);
			if (pe != null) {
				// Saved arrays are read by list position, so they must be at least as long as the
				// locations list; any exception is caught below, keeping whatever values were set
				// before it.
				for (int i = 0; i < locations.size(); i++) {
					Location loc = getLocation(i);
					loc.locked = pe.locked[i];
					loc.completed = pe.completed[i];
					loc.survivalBestRun = pe.survivalBestRun[i];
					loc.survivalLevel = pe.survivalLevel[i];
					loc.survivalBestScore = pe.survivalBestScore[i];
					loc.survivalScore = pe.survivalScore[i];
					loc.survivalLives = pe.survivalLives[i];
					loc.survivalRebirthCount = pe.survivalRebirthCount[i];
					
					// Caps restored lives at base plus upgrade lives: with base 3 and upgrade 1, a
					// saved 6 becomes 4, while a saved 2 stays 2.
					int v = infoApi.getInfo(RootInfo.class).modelSettings.playerLives
							+ apiHolder.getUpgradeApi().getLivesUpgradeValue();
					v = loc.survivalLives <= v ? loc.survivalLives : v;
					loc.survivalLives = v;
				}
			}
		} catch (Exception e) {
			log.warn("Failed to apply persisten locations", e);
		}
	}

	private void initLevels() {
		ArrayList<WorldInfo> worlds = infoApi.getInfo(WorldsInfo.class).worlds;
		levels = new Level[worlds.size()];

		for (int i = 0; i < worlds.size(); i++) {
			Level level = levels[i] = new Level();
			level.index = i;
			// Throws when no location's first-to-last range covers the index, so the ranges must
			// cover every world.
			level.location = findLocationForWorld(i);
			// Only level 0 starts unlocked; applyPersistentLevels may overwrite this.
			level.locked = i > 0;
			level.unlockStars = getUnlockStars(i);

			List<Level> list = locationLevelsMap.get(level.location);
			if (list == null) {
				locationLevelsMap.put(level.location, list = new ArrayList<Level>(32));
			}
	
			list.add(level);
		}
	}

	private int getUnlockStars(int levelIndex) {
		return unlockLevelStars[levelIndex];
	}

	private void applyPersistentLevels() {
		try {
			PersistentLevels pe = preferencesApi.loadEntity(PersistentLevels.class);
			if (pe != null) {
				for (int i = 0; i < levels.length; i++) {
					Level level = levels[i];
					level.completedByDiamonds = pe.completedByDiamonds[i];
					level.completedByMonsters = pe.completedByMonsters[i];
					level.completedStars = pe.completedStars[i];
					level.locked = pe.locked[i];
					level.bestScore = pe.bestScore[i];
				}
			}
		} catch (Exception e) {
			log.warn("Failed to apply persisten levels", e);
		}
	}

	private void savePersistentLevels() {
		if (LOG.isInfoEnabled()) {
			LOG.info("Write persistent levels");
		}
		PersistentLevels pe = new PersistentLevels();
		pe.completedByDiamonds = new boolean[levels.length];
		pe.completedByMonsters = new boolean[levels.length];
		pe.completedStars = new int[levels.length];
		pe.locked = new boolean[levels.length];
		pe.bestScore = new int[levels.length];

		for (int i = 0; i < levels.length; i++) {
			Level level = levels[i];
			pe.completedByDiamonds[i] = level.completedByDiamonds;
			pe.completedByMonsters[i] = level.completedByMonsters;
			pe.completedStars[i] = level.completedStars;
			pe.locked[i] = level.locked;
			pe.bestScore[i] = level.bestScore;
		}

		preferencesApi.saveEntity(pe);
	}

	private void savePersistentLocations() {
		if (LOG.isInfoEnabled()) {
			LOG.info("Write persistent locations");
		}
		PersistentLocations pe = new PersistentLocations();
		int size = locations.size();
		pe.locked = new boolean[size];
		pe.completed = new boolean[size];
		pe.survivalBestRun = new int[size];
		pe.survivalLevel = new int[size];
		pe.survivalBestScore = new int[size];
		pe.survivalScore = new int[size];
		pe.survivalLives = new int[size];
		pe.survivalRebirthCount = new int[size];

		for (int i = 0; i < locations.size(); i++) {
			Location loc = getLocation(i);
			pe.locked[i] = loc.locked;
			pe.completed[i] = loc.completed;
			pe.survivalBestRun[i] = loc.survivalBestRun;
			pe.survivalLevel[i] = loc.survivalLevel;
			pe.survivalBestScore[i] = loc.survivalBestScore;
			pe.survivalScore[i] = loc.survivalScore;
			pe.survivalLives[i] = loc.survivalLives;
			pe.survivalRebirthCount[i] = loc.survivalRebirthCount;
		}

		preferencesApi.saveEntity(pe);
	}

	private Location findLocationForWorld(int levelIndex) {
		for (Location location : locations) {
			if (location.locationInfo.firstLevelIndex <= levelIndex && location.locationInfo.lastLevelIndex >= levelIndex) {
				return location;
			}
		}
		// Reached only when no range contains the index.
		throw new NullPointerException("No location for world index " + levelIndex);
	}

	@Override
	public Level[] getLevels() {
		return levels;
	}

	@Override
	public Level getLevel(int levelIndex) {
		return levels[levelIndex];
	}

	/**
	 * Mark level complete
	 */
	@Override
	public void completeLevel(Level level, Level.Completion completion, int score) {

		// In survival, a null completion means the run failed and the location's survival counters
		// are reset; a non-null one moves to the next survival level.
		switch (getPlayMode()) {
			case SURVIVAL:
				if (completion != null) {
					level.location.survivalLevel++;
				} else {
					resetLocation(level.location);
				}
				updateEntity(level.location);
				fireEvent(EVENT_SURVIVAL_LEVEL_COMPLETE);
				break;

			case ARCADE:
				// A null completion in arcade changes nothing; only the closing entity update is
				// fired.
				if (completion != null) {

					switch (completion) {
						case EMERALDS:
							level.completedByDiamonds = true;
							break;
						case MONSTERS:
							level.completedByMonsters = true;
							break;
						default:
							break;
					}

					// Completing the location's last level marks it completed and opens the next
					// location.
					if (isLastLocationLevel(level)) {
						completeLocation(level.location);
					}

					Location location = level.location;
					int firstIndex = location.locationInfo.firstLevelIndex;
					int lastIndex = location.locationInfo.lastLevelIndex;

					// Unlocks every level in the location whose star threshold is met: with 5
					// completed stars, a level needing 4 opens and one needing 7 stays locked.
					// Levels already unlocked are left as they are.
					for (int i = firstIndex; i <= lastIndex; i++) {
						int unlockStars = getUnlockStars(i);
						if (getCompletedStars(location) >= unlockStars) {
							getLevel(i).locked = false;
						}
					}

					fireEvent(EVENT_ARCADE_LEVEL_COMPLETE);
				}
				break;
		}
		updateEntity(level.location);
	}

	public void updateEntity(AbstractEntity e) {
			fireEntityUpdated(e);
	}

	@Override
	public int getCompletedStars(Location location) {
		int count = 0;
		// Sums completedStars over all levels whose location equals the given one, whether or not
		// the level is marked completed.
		for (Level level : levels) {
			if (level.location.equals(location)) {
				count += level.completedStars;
			}
		}
		return count;
	}

	@Override
	public List<Location> getLocations() {
		return locations;
	}

	private List<LocationInfo> getLocationInfos() {
		return infoApi.getInfo(RootInfo.class).locations;
	}

	@Override
	public List<Level> getLevels(Location location) {
		// Both asserts only run with assertions enabled; otherwise an unknown location returns
		// null.
		assert (location != null);
		assert (locationLevelsMap.get(location) != null);
		return locationLevelsMap.get(location);
	}

	@Override
	public void unlockLevel(Level level) {
		// Coins are deducted by getLevelUnlockPrice, which counts the same locked levels this loop
		// then opens.
		assert (canUnlockLevel(level));
		apiHolder.getPlayerApi().addCoins(-getLevelUnlockPrice(level));

		// Opens every locked level from the location's first level up to and including the target,
		// so no locked gap is left before it.
		for (int i = level.location.locationInfo.firstLevelIndex; i <= level.location.locationInfo.lastLevelIndex; i++) {
			Level l = getLevel(i);
			if (l.locked) {
				l.locked = false;
			}

			if (level.index == i) {
				break;
			}
		}

		updateEntity(level);
		fireEvent(EVENT_LEVEL_UNLOCKED, level);
	}

	@Override
	public boolean canUnlockLevel(Level level) {
		boolean purchase = apiHolder.getPlayerApi().isEnoughCoins(getLevelUnlockPrice(level));
		// True only for a locked level that either meets its star threshold or whose coin price
		// the player can pay.
		return level.locked && (getCompletedStars(level.location) >= level.unlockStars || purchase);
	}

	@Override
	public boolean isLastLocationLevel(Level level) {
		return level.location.locationInfo.lastLevelIndex == level.index;
	}

	@Override
	public void unlockLocation(Location location) {
		assert (canUnlockLocation(location));
		apiHolder.getPlayerApi().addCoins(-location.locationInfo.unlockPrice);

		// Element 0 of the mapped list is the location's first level, which opens with the
		// location.
		Level level = getLevels(location).get(0);

		location.locked = false;
		level.locked = false;
		updateEntity(location);
		fireEvent(EVENT_LOCATION_UNLOCKED, location);
	}

	@Override
	public boolean canUnlockLocation(Location location) {
		return location.locked && apiHolder.getPlayerApi().isEnoughCoins(location.locationInfo.unlockPrice);
	}

	@Override
	public Location getLocation(int locIndex) {
		return locations.get(locIndex);
	}

	@Override
	public PlayMode getPlayMode() {
		return playMode;
	}

	@Override
	public void setPlayMode(PlayMode playMode) {
		this.playMode = playMode;
		// Each location's update is fired because getLocationProgress reads a different score
		// depending on the mode.
		for (Location loc : getLocations()) {
			updateEntity(loc);
		}
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public void setLocation(Location location) {
		this.location = location;
	}

	private void completeLocation(Location location) {
		assert location.locked == false;
		location.completed = true;

		// Uses locationInfo.index + 1 as a list position, so info indices must match the order of
		// the locations list; the last location has no successor and only logs.
		if (locations.size() > location.locationInfo.index + 1) {
			Location nextLoc = getLocation(location.locationInfo.index + 1);
			nextLoc.locked = false;

			// The next location's first level is opened together with it.
			Level level = levels[nextLoc.locationInfo.firstLevelIndex];
			level.locked = false;

			updateEntity(nextLoc);
			fireEvent(EVENT_ARCADE_LOCATION_UNLOCKED_BY_COMPLETING_LEVELS, nextLoc);
		} else {
			log.debug("Game completed");
		}
		fireEntityUpdated(location);
	}

	@Override
	public boolean isLastLocation(Location location) {
		// Compares the info index with the last list position.
		return location.locationInfo.index == locations.size() - 1;
	}

	@Override
	public void resetLocation(Location location) {
		// Lives are reset to base plus upgrade lives; best run and best score are kept.
		int livesUpValue = apiHolder.getUpgradeApi().getLivesUpgradeValue();
		location.survivalLives = infoApi.getInfo(RootInfo.class).modelSettings.playerLives + livesUpValue;
		location.survivalScore = 0;
		location.survivalLevel = 0;
		location.survivalRebirthCount = 0;
	}

	@Override
	public int getGainedStarsCount() {
		int starsCount = 0;
		for (Level level : levels) {
			// Only levels completed by emeralds or monsters add their stars.
			if (level.completedByDiamonds || level.completedByMonsters) {
				starsCount += level.completedStars;
			}
		}
		return starsCount;
	}

	@Override
	public boolean isAllLevelsInLocationCompletedBy(Level.Completion completion) {
		for (Location location : locations) {
			boolean notCompleted = false;
			for (int i = location.locationInfo.firstLevelIndex; i <= location.locationInfo.lastLevelIndex; i++) {
				Level level = levels[i];
				if (level.locked) {
					notCompleted = true;
					break;
				}

				if (!level.completedByDiamonds && !level.completedByMonsters) {
					notCompleted = true;
					break;
				}

				switch (completion) {
					case EMERALDS:
						if (!level.completedByDiamonds) {
							notCompleted = true;
						}
						break;
					case MONSTERS:
						if (!level.completedByMonsters) {
							notCompleted = true;
						}
						break;
					default:
						break;
				}
			}

			if (!notCompleted) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		// Only EXTRALIFE upgrade updates matter: every location gains one survival life, then the
		// player's current lives are set from the mode.
		if (event.is(LevelApi.EVENT_ENTITY_UPDATED)) {
			if (event.getArg(0) instanceof Upgrade) {
				Upgrade upgrade = (Upgrade) event.getArg(0);
				if (upgrade.upgradeInfo.type == UpgradeType.EXTRALIFE) {
					for (Location location : getLocations()) {
						location.survivalLives++;
					}
					
					switch (getPlayMode()) {
					case SURVIVAL:
						// In survival the player's lives follow the active location's survival
						// lives.
						apiHolder.getPlayerApi().getPlayer().lives.setValue(getLocation().survivalLives);
						break;
					case ARCADE:
						int v = apiHolder.getUpgradeApi().getLivesUpgradeValue();
						// In arcade the lives are base plus upgrade lives, ignoring per-location
						// counts.
						apiHolder.getPlayerApi().getPlayer().lives.setValue(infoApi.getInfo(RootInfo.class).modelSettings.playerLives + v);
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean isAllLevelsInLocationCompleted(Location location) {
		for (int i = location.locationInfo.firstLevelIndex; i <= location.locationInfo.lastLevelIndex; i++) {
			Level level = levels[i];
			if (level.locked) {
				return false;
			}

			if (!level.completedByDiamonds && !level.completedByMonsters) {
				return false;
			}
		}
		return true;
	}

	@Override
	public float getLocationProgress(Location location) {
		float result = 0;
		
		switch (getPlayMode()) {
		case SURVIVAL:
			// The cast forces float division; a best score of 150 against a maximum of 600 gives
			// 0.25.
			result = (float) location.survivalBestScore / location.locationInfo.survivalMaxPossibleScore;
			break;

		case ARCADE:
			// getArcadeScore returns float, so this is float division too; a positive score over a
			// zero maximum gives infinity, which the clamp below turns into 1.
			result = getArcadeScore(location) / location.locationInfo.arcadeMaxPossibleScore;
			break;
		}
		
		// Clamps the ratio into the 0 to 1 range.
		result = result < 0 ? 0 : result;
		result = result > 1 ? 1 : result;
		return result;
	}

	private float getArcadeScore(Location location) {
		float score = 0;
		for (int i = location.locationInfo.firstLevelIndex; i <= location.locationInfo.lastLevelIndex; i++) {
			Level level = levels[i];

			// Best scores of levels not completed by either flag are not counted.
			if (level.completedByDiamonds || level.completedByMonsters) {
				score += level.bestScore;
			}
		}
		return score;
	}

	@Override
	public int getLevelUnlockPrice(Level level) {
		int price = 0;
		int unlockPrice = infoApi.getInfo(RootInfo.class).modelSettings.unlockLevelPrice;
			// Charges unlockLevelPrice for each locked level from the first through the target:
			// with a price of 10 and two locked levels in that span, the result is 20; an unlocked
			// target with no locked levels before it costs 0.
			for (int i = level.location.locationInfo.firstLevelIndex; i <= level.location.locationInfo.lastLevelIndex; i++) {
			Level lvl = getLevel(i);
			if (lvl.locked) {
				price += unlockPrice;
			}
			if (level.index == i) {
				break;
			}
		}
		return price;
	}

	@Override
	public void saveData() {
		// Levels and locations are written as separate entities, each with arrays indexed like
		// levels and locations.
		savePersistentLevels();
		savePersistentLocations();
	}

	@Override
	public Level getBagDodgerLevel() {
		// Returns a new level that is not stored in levels or the location map, tied to the active
		// location.
		Level level = new Level();
		level.index = 0;
		level.bestScore = 100;
		level.location = getLocation();
		return level;
	}
}
