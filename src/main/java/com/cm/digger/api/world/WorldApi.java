/*
 * Contract for running a level world: loading a world by index or the bag-dodger world, spawning
 * and updating units, collision and cell digging, pathfinding, and game flow such as start,
 * rebirth, continuing and completion. It also tracks pause state and external joystick state.
 * Event names are built from a prefix derived from this interface, so listeners should match on
 * these constants rather than on literal strings.
 */
package com.cm.digger.api.world;

import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;

import java.util.List;

import lorvario.common.gdx.api.Api;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.event.EventHelper;

public interface WorldApi extends Api {

	String EVENT_PREFIX = EventHelper.getEventPrefix(WorldApi.class);

	String EVENT_PAUSE_TOGGLED = EVENT_PREFIX + "EVENT_PAUSE_TOGGLED";

	String EVENT_PAUSEMENU_TOGGLED = EVENT_PREFIX + "EVENT_PAUSEMENU_TOGGLED";

	/**
	 * The string ends in EVENT_WORLD_LOAD, not in the constant's full name.
	 */
	String EVENT_WORLD_LOAD_STARTED = EVENT_PREFIX + "EVENT_WORLD_LOAD";

	String EVENT_WORLD_LOADED = EVENT_PREFIX + "EVENT_WORLD_LOADED";

	String EVENT_WORLD_DESTROYED = EVENT_PREFIX + "EVENT_WORLD_DESTROYED";
	String EVENT_WORLD_COMPLETED = EVENT_PREFIX + "EVENT_WORLD_COMPLETED";

	String EVENT_WORLD_FAILED = EVENT_PREFIX + "EVENT_WORLD_FAILED";

	/**
	 * Unlike most names here, the string has no EVENT_ part after the prefix.
	 */
	String EVENT_COMBO_GAINED = EVENT_PREFIX + "COMBO_GAINED";

	String EVENT_GAME_STARTED = EVENT_PREFIX + "EVENT_GAME_STARTED";

	String EVENT_REBIRTH_DIGGER = EVENT_PREFIX + "EVENT_REBIRTH_DIGGER";

	String EVENT_CONTINUE_LEVEL = EVENT_PREFIX + "EVENT_CONTINUE_LEVEL";

	String EVENT_GOT_SURVIVAL_BEST_SCORE = EVENT_PREFIX + "EVENT_GOT_SURVIVAL_BEST_SCORE";

	Unit addUnit(String code, Cell cell);

	/**
	 * Takes world coordinates and an initializer callback instead of a cell.
	 */
	Unit addUnit(String code, float wx, float wy, Callable.CP<Unit> customInitializer);

	public UnitManager getUnitManager();

	World getWorld();

	World loadWorld(int worldIndex);

	World loadBagDodgerWorld();

	int getWorldMaxScore(int worldIndex);

	public boolean isWorldLoaded();

	void destroyWorld();

	void destroyWorldUnits();

	public int getWorldCount();

	public String getWorldCode();

	public void updateWorld(float delta);

	public void initBounds(Unit unit, Bounds bounds);

	/**
	 * Returns nothing; the Holder<Boolean> argument carries the consume flag back to the caller.
	 */
	public void registerCollision(
		Unit u1, Bounds b1, Move m1,
		Unit adjacent, Bounds adjacentBounds, Move adjacentMove, Holder<Boolean> consume);

	public void updateBoundsCell(Unit unit, Bounds bounds, Cell c);

	/**
	 * Returns nothing, so any result can only come back through the companions list passed in.
	 */
	public void getCollisionCheckList(
		Unit unit, Bounds bounds, List<Unit> companions);

	void excavateCell(Cell cell, Dir dir, float amount);

	void incrementAngerCounter(Unit unit, Mob mob, float amount);

	void excavateCells(Bounds digger);

	boolean isDiggerOnSightLine(Unit unit);

	/**
	 * The boolean result and the caller-supplied response list are the only outputs.
	 */
	public boolean findPath(Cell startCell, Cell target, Cell via, boolean allowCrossFurcationCell, List<Cell> response);

	public Unit getDiggerUnit();

	public void emptyCell(Cell oldCell);

	public void destroyCellEdge(Cell currentCell, Dir oldDir);

	public Cell findDiggerClosestFurcationCell();

	public void startGame();

	public void rebirthDigger();

	public void addWorldUpdateListener(WorldUpdateListener listener);

	public void removeWorldUpdateListener(WorldUpdateListener listener);

	void acceptContinueLevel();

	void declineContinueLevel();

	/**
	 * Takes a Level.Completion value describing how the world ended.
	 */
	void completeWorld(Level.Completion completion);

	/**
	 * The forced flag is part of every toggle call.
	 */
	public void togglePaused(boolean forced);

	public boolean isPaused();

	public void joystickConnection(boolean connected, int id);

	public boolean isExternalJoystickConnected();

	/**
	 * Only the id recorded through joystickConnection is available here; there is no separate
	 * setter.
	 */
	public int getExternalJoystickId();

	RootInfo getRootInfo();

}
