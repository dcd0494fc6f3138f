/*
 * Runs the game world: it builds a cell grid from a WorldInfo, fills it with units, and tracks the
 * digger, the monsters, scoring and completion. It hooks into the shared UnitManager through an
 * initializer and two listeners. Through these it gives every new unit its components and handlers
 * from its ObjectInfo, and it keeps each unit listed in exactly one cell. Digging reaches it
 * through excavateCells and excavateCell, which update cell excavation, edges and open-sibling
 * links and tell WorldUpdateListeners about each change. Collisions start from scheduled per-unit
 * checks and are delivered as paired UnitCollisionMessages. init must run before any load, and
 * loadWorld or loadBagDodgerWorld assert no current world, so destroyWorld must run between two
 * loads.
 */
package com.cm.digger.api.world;

import com.badlogic.gdx.math.Rectangle;
import com.cm.digger.DiggerDebugSettings;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.api.upgrade.UpgradeApi;
import com.cm.digger.model.info.BagInfo;
import com.cm.digger.model.info.ModelSettingsInfo;
import com.cm.digger.model.info.ObjectInfo;
import com.cm.digger.model.info.PowerUpInfo;
import com.cm.digger.model.info.PowerUpObjectInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.info.WorldInfo;
import com.cm.digger.model.info.WorldsInfo;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.player.Player;
import com.cm.digger.model.powerup.PowerUpType;
import com.cm.digger.model.upgrade.UpgradeType;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.MobType;
import com.cm.digger.model.world.PlayMode;
import com.cm.digger.model.world.Quadrant;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.BulletAware;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.EmeraldCollector;
import com.cm.digger.unit.components.Freezable;
import com.cm.digger.unit.components.Gold;
import com.cm.digger.unit.components.GoldCollector;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Napalm;
import com.cm.digger.unit.components.NapalmAware;
import com.cm.digger.unit.components.NapalmGroup;
import com.cm.digger.unit.components.Nitrogen;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.components.Path;
import com.cm.digger.unit.components.PowerUp;
import com.cm.digger.unit.components.PowerUpCollector;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.components.Teleportable;
import com.cm.digger.unit.components.WorldComponent;
import com.cm.digger.unit.controllers.MoveControllerInt;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.events.ItemCollectedEvent;
import com.cm.digger.unit.events.PointsEvent;
import com.cm.digger.unit.events.global.IncomingMobEvent;
import com.cm.digger.unit.handlers.BreakBagHandler;
import com.cm.digger.unit.handlers.CellCenterBagHandler;
import com.cm.digger.unit.handlers.CellCenterNapalmGroupHandler;
import com.cm.digger.unit.handlers.CellCenterNitrogenHandler;
import com.cm.digger.unit.handlers.CellCenterPathHandler;
import com.cm.digger.unit.handlers.ChangeSpeedHandler;
import com.cm.digger.unit.handlers.DestroyHandler;
import com.cm.digger.unit.handlers.FreezeHandler;
import com.cm.digger.unit.handlers.MoveHandler;
import com.cm.digger.unit.handlers.SetImmaterialHandler;
import com.cm.digger.unit.handlers.SetPathHandler;
import com.cm.digger.unit.handlers.ShootHandler;
import com.cm.digger.unit.handlers.TeleportHandler;
import com.cm.digger.unit.handlers.bullet.BulletDestroyHandler;
import com.cm.digger.unit.handlers.collision.BagCollisionHandler;
import com.cm.digger.unit.handlers.collision.BulletCollisionHandler;
import com.cm.digger.unit.handlers.collision.DiggerCollisionHandler;
import com.cm.digger.unit.handlers.collision.MobCollisionHandler;
import com.cm.digger.unit.handlers.collision.RobbinCollisionHandler;
import com.cm.digger.unit.handlers.digger.ApplyPowerUpDiggerHandler;
import com.cm.digger.unit.handlers.digger.CellCenterDiggerHandler;
import com.cm.digger.unit.handlers.digger.SetAngryHandler;
import com.cm.digger.unit.handlers.mob.ApplyPowerUpMobHandler;
import com.cm.digger.unit.handlers.mob.CellCenterBobbinHandler;
import com.cm.digger.unit.handlers.mob.CellCenterDobbinHandler;
import com.cm.digger.unit.handlers.mob.CellCenterMobHandler;
import com.cm.digger.unit.handlers.mob.CellCenterRobbinHandler;
import com.cm.digger.unit.handlers.mob.MobUpdatePathHandler;
import com.cm.digger.unit.handlers.mob.MutateToHobbinHandler;
import com.cm.digger.unit.handlers.mob.RobbinAccelerateHandler;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.DestroyMessage;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.MutateToHobbinMessage;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.UnitApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.common.gdx.unit.Task;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitComponent;
import lorvario.common.gdx.unit.UnitComponentListener;
import lorvario.common.gdx.unit.UnitDef;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.common.gdx.unit.UnitInitializer;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.common.gdx.unit.UnitMessage;
import lorvario.common.gdx.unit.UnitMessageListener;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.math.Point2DInt;
import lorvario.util.reflect.ReflectHelper;

/**
 * Inherited members such as context, fireEvent, evaluate and getPoolManager are not declared here;
 * all world state lives in the fields below and is replaced on each load.
 */
public class WorldApiImpl extends AbstractApi implements WorldApi {

	/**
	 * Size of an emerald combo bonus step: diggerUnitEventListener pays the combo bonus whenever
	 * EmeraldCollector.combo is a multiple of this, for example at 8 and 16.
	 */
	public static final int COMBO_8_SIZE = 8;
	/**
	 * loadWorld and loadBagDodgerWorld pre-evaluate every declared ModelSettingsInfo field whose
	 * name ends with this suffix.
	 */
	static final String FORMULA_FIELD_SUFFIX = "Formula";
	/**
	 * Parameter names handed to evaluate: the difficulty (the level index, or the bag count in bag
	 * dodger), the current world score and the world's maximum score.
	 */
	static final String PARAM_DIFFICULTY = "D";
	static final String PARAM_WORLD_MAX_SCORE = "maxScore";
	static final String PARAM_WORLD_SCORE = "score";

	protected static final Log LOG = LogFactory.getLog(WorldApiImpl.class);

	/**
	 * Installed on both units only inside assert statements during registerCollision, so it is
	 * active only with assertions enabled. While both collision handlers run, any message other
	 * than a collision message throws, which makes handlers queue follow-up messages in the
	 * messages lists instead.
	 */
	static final UnitMessageListener DENY_MESSAGES_LISTENER = new UnitMessageListener() {
		@Override
		public void unitMessageArrived(Unit unit, UnitMessage message) {
			if (!(message.is(UnitCollisionMessage.class))) {
				LangHelper.throwRuntime("Messages not allowed at this time for unit " + unit + ", message: " + message);
			}
		}
	};

	/**
	 * Not assigned anywhere in this class; every gameplay path reads the level, player, upgrade
	 * and power-up APIs through it.
	 */
	public ApiHolder apiHolder;
	/**
	 * Pending cherry spawn, kept so that a digger death can cancel it before it fires.
	 */
	Task cherryCreateTask;
	public DiggerDebugSettings diggerDebugSettings;
	/**
	 * The live digger, or null between its removal and spawnDigger; most scoring and spawning
	 * paths return early or skip work when it is null.
	 */
	Unit diggerUnit;
    ModelSettingsInfo modelSettings;
	/**
	 * While true, updateWorld does not advance the unit manager; both load methods and
	 * destroyWorld unpause through togglePaused.
	 */
	boolean paused;
	public RootInfo rootInfo;
	public UnitApi unitApi;
	UnitManager unitManager;
	World world;
	/**
	 * Set only at the end of a load, so getWorld returns null while loading or after destroyWorld.
	 */
	boolean worldLoaded;
	public WorldsInfo worldsInfo;
	private final WorldFactory worldFactory = new WorldFactory();

	/**
	 * Cell column and row where spawnDigger places the digger.
	 */
	final Point2DInt diggerSpawnPos = new Point2DInt(7, 9);

	/**
	 * Cell where monsters appear and where IncomingMobEvent points.
	 */
	final Point2DInt monsterSpawnPos = new Point2DInt(14, 0);
	final List<WorldUpdateListener> worldUpdateListeners = new ArrayList<WorldUpdateListener>();
	final EmeraldComboCalculator emeraldComboCalculator = new EmeraldComboCalculator();
	/**
	 * Maps formula text, not field name, to its value for the current world; getFormulaValue
	 * unboxes the result, so a formula absent from the map throws a NullPointerException.
	 */
	final Map<String, Float> formulaValueMap = new HashMap();
	final WorldApiHelper helper = new WorldApiHelper();

	/**
	 * Zero means no external joystick; otherwise it holds the connected device id.
	 */
	private int joystickConnected = 0;

	/**
	 * Registers the initializer and listeners on the unit manager, so every unit added afterwards
	 * is configured and tracked here. It also hands the helper its back-reference and pool manager
	 * before any world exists.
	 */
	@Override
	public void init() {
		super.init();

		unitApi = context.getBean(UnitApi.class);
		InfoApi infoApi = context.getBean(InfoApi.class);

		rootInfo = infoApi.getInfo(RootInfo.class);
		worldsInfo = infoApi.getInfo(WorldsInfo.class);

		PreferencesApi preferencesApi = context.getBean(PreferencesApi.class);
		diggerDebugSettings = preferencesApi.getOrCreateEntity(DiggerDebugSettings.class);

		helper.api = this;
		helper.poolManager = getPoolManager();

		unitManager = unitApi.getUnitManager();
		unitManager.initializers().add(unitInitializer);
		unitManager.addComponentListener(unitComponentListener);
		unitManager.units().addListener(unitManagerListener);

		modelSettings = rootInfo.modelSettings;
	}

	/**
	 * Removes exactly the three hooks that init added, before the base class tears down.
	 */
	@Override
	public void destroy() {
		unitManager.initializers().remove(unitInitializer);
		unitManager.removeComponentListener(unitComponentListener);
		unitManager.units().removeListener(unitManagerListener);

		super.destroy();
	}

	/**
	 * Valid only after a load filled formulaValueMap.
	 */
	private float getFormulaValue(String formula) {
		return formulaValueMap.get(formula).floatValue();
	}

	// EVENTS //////////////////////////////////////////////////////////////////

	/** Monster died. */
	final UnitEventListener mobEventListener = new UnitEventListener() {
		// Handles monster destruction only while the world is not completed. A kill by another
		// unit awards points. Kills that are not anger-mode digger kills count toward
		// mobCountTotal, and each one schedules another spawn attempt after mobRespawnDelay.
		@Override
		public void unitEvent(Unit unit, UnitEvent event) {
			// After completion, monster deaths caused by cleanup must not award points or complete
			// the world a second time.
			if (world.completion == null) {
				if (event.is(DestroyEvent.class)) {
					if (diggerUnit != null) {
						boolean awardPoints = false;
						boolean angerModeMonsterDestroyed = false;

						// Points for general monster kill or anger mode monster
						// kill
						DestroyEvent devt = event.cast(DestroyEvent.class);
						// Any destruction caused by another unit awards the standard kill points;
						// only a digger kill can change them below.
						if (devt.reason == DestroyMessage.Reason.DESTROYED_BY_OTHER_UNIT) {
							angerModeMonsterDestroyed = false;
							int points = modelSettings.playerPointsMobKill;

							// angerModeMobs is read from the digger at kill time, so the payout
							// doubles with each monster eaten in one anger phase.
							if ("digger".equals(devt.otherUnitId) && diggerUnit != null) {
								Digger digger = diggerUnit.get(Digger.class);
								angerModeMonsterDestroyed = digger.angry;
								assert digger.angry || DiggerUnitHelper.isFrozen(unit);

								// Anger-mode points are 2^(angerModeMobs-1) times
								// playerPointsMobKillCherry. For example, the third monster eaten
								// pays 4 times. mobCountGenerated is decremented so the eaten
								// monster is generated again and does not count toward completion.
								if (digger.angry) {
									// *** POINTS FOR ANGER MODE
									points = (int) (Math.pow(2, digger.angerModeMobs - 1) * modelSettings.playerPointsMobKillCherry);

									// Lowering the generated count lets spawnMobIfNeeded and
									// spawnMob create a replacement within mobCountTotal.
									world.mobCountGenerated--;
								} else {
									// *** STANDARD POINTS FOR MONSTER KILL
									points = modelSettings.playerPointsMobKill;
								}

								awardPoints = true;
							}

							// Called even when the killer is not the digger, with the standard
							// kill points; awardPoints needs diggerUnit, which the enclosing check
							// guarantees.
							awardPoints(
									points,
									PointsEvent.Type.MONSTER_KILL,
									unit);
						}

						// Complete level if number of monster destroyed =
						// total, unless digger killed monster in anger mode
						if (!(awardPoints && angerModeMonsterDestroyed)) {
							// A monster destroyed by anything other than the angry digger counts
							// toward completion; reaching exactly mobCountTotal finishes the world
							// with Completion.MONSTERS.
							world.mobCountDestroyed++;
							if (world.mobCountDestroyed == world.info.mobCountTotal) {
								completeWorld(Level.Completion.MONSTERS);
							}
						}

						// Each monster death triggers a new spawn attempt; spawnMobIfNeeded then
						// decides whether a monster is still due.
						unitManager.scheduleAfter(helper.monsterCreateRunnable, world.mobRespawnDelay);
					} else {
						// With no digger alive, the monster is only uncounted, so it can be
						// generated again after rebirth.
						world.mobCountGenerated--;
					}
				}
			}
		}
	};

	/** Unit added or removed from unit manager. */
	private final Registry.Listener.Adapter<Unit> unitManagerListener = new Registry.Listener.Adapter() {
		// Forwards registry callbacks to the typed methods below; removal is handled before the
		// unit leaves the registry, so its components are still readable.
		@Override
		public void afterAdd(Registry registry, Object entity) {
			onUnitAdded(registry, (Unit) entity);
		}

		@Override
		public void beforeRemove(Registry registry, Object entity) {
			onUnitRemoved(registry, (Unit) entity);
		}

		// Every unit gets the component listener, and monsters also get the death listener. A unit
		// that already has Bounds when it is added is attached to its cell here. BoundsInitializer
		// attaches only units that are already registered.
		public void onUnitAdded(Registry<Unit> units, Unit unit) {
			unit.addComponentListener(unitComponentListener);

			if (DiggerUnitHelper.isMonster(unit)) {
				unit.addEventListener(mobEventListener);
			}

			// Occurs for new units.
			if (unit.containsComponent(Bounds.class)) {
				initBounds(unit, unit.get(Bounds.class));
			}
		}

		// Detaches the unit from its cell first. A removed digger ends the current life: its
		// collected counts are banked, and then either the bag dodger round ends, or a life is
		// taken and cleanup, rebirth or failure is scheduled. A removed emerald may complete the
		// world.
		public void onUnitRemoved(Registry<Unit> units, Unit unit) {

			// Remove unit from tiles
            Bounds bounds = unit.getComponent(Bounds.class);
            // A unit is listed in exactly one cell, the one referenced by its Bounds, so removing
            // it there leaves no stale cell references.
            if (bounds != null) {
				assert bounds.cell.units.contains(unit);
				bounds.cell.units.remove(unit);
			}

			// Destroy remembered digger unit
			if (diggerUnit == unit) {

				// Once the world is completed, digger removal is cleanup from destroyWorldUnits or
				// destroyWorld and must not cost a life.
				if (world.completion != null) {
					return;
				}
				// The digger's collector counts would be lost with the unit, so they are added to
				// the world totals before the reference is cleared.
				world.emeraldCollectedCount += diggerUnit.get(EmeraldCollector.class).count;
				world.goldPileCollectedCount += diggerUnit.get(GoldCollector.class).count;

				diggerUnit = null;

				// In the survival bag dodger bonus, dying is how the round ends, and it counts as
				// success, not as a lost life.
				if (apiHolder.getLevelApi().getPlayMode() == PlayMode.SURVIVAL && world.bonusMode != null && world.bonusMode == BonusMode.BAG_DODGER) {
					world.failed = false;
					finishBagDodgerWorld();
				} else {
					// Remove lives
					apiHolder.getPlayerApi().addLives(-1);

					// With lives remaining, the surviving monsters are cleared after
					// worldMonstersDestroyDelay so the reborn digger starts without them.
					if (apiHolder.getPlayerApi().getPlayer().lives.getValue() > 0) {
						unitManager.scheduleAfter(helper.monstersDestroyRunnable, modelSettings.worldMonstersDestroyDelay);
					}
					// Bullets go at once; napalm, napalm groups and the cherry are removed through
					// the helper, and a pending cherry spawn is cancelled so it cannot appear
					// after rebirth.
					unitManager.scheduleAfter(helper.bulletsDestroyRunnable, 0);
					helper.scheduleRemoval("napalm");
					helper.scheduleRemoval("napalmGroup");
					helper.scheduleRemoval("cherry");
					if (cherryCreateTask != null) {
						if (unitManager.containsTask(cherryCreateTask)) {
							unitManager.cancelTask(cherryCreateTask);
						}
						cherryCreateTask = null;
					}

					// Lives are read again after addLives(-1). When some remain, falling bags and
					// power-ups are cleared on their own delays and rebirthDigger runs after
					// worldDiggerRebirthDelay.
					if (apiHolder.getPlayerApi().getPlayer().lives.getValue() > 0) {
						unitManager.scheduleAfter(helper.fallingBagsDestroyRunnable, modelSettings.worldBugsDelayTime);
						unitManager.scheduleAfter(new Runnable() {

							@Override
							public void run() {
								rebirthDigger();
							}
						}, modelSettings.worldDiggerRebirthDelay);
						unitManager.scheduleAfter(helper.powerUpsDestroyRunnable, modelSettings.worldPowerUpsDestroyDelayTime);
					} else {
						// No more lives left, failure.
						world.diggerRebirthCount++;
						// When no lives are left, the rebirth count is incremented and, in
						// survival, stored on the location, so a later load can restore it through
						// survivalRebirthCount.
						if (apiHolder.getLevelApi().getPlayMode() == PlayMode.SURVIVAL) {
							apiHolder.getLevelApi().getLocation().survivalRebirthCount = world.diggerRebirthCount;
						}
						// World failure is only announced here; completeWorld is not called, which
						// leaves room for acceptContinueLevel and rebirthDigger.
						fireEvent(WorldApi.EVENT_WORLD_FAILED);
					}
				}
			} else if (DiggerUnitHelper.isEmerald(unit)) {

				// Any bag in the same cell that was marked as overlapping this emerald is cleared
				// and notified, so its view can change.
				for (Unit o : bounds.cell.units) {
					if (DiggerUnitHelper.isBag(o)) {
						Bag bag = o.get(Bag.class);
						if (bag.overlapsEmerald) {
							bag.overlapsEmerald = false;
							o.fireNotificationEvent(DN.BAG_OVERLAPS_EMERALD_CHANGED);
						}
					}
				}

				// Complete the world if last emerald destroyed
				if (diggerUnit != null && !world.isFinished() && countEmeralds() == 1 && world.completion == null) {
					// countEmeralds still includes the emerald being removed because this runs
					// before removal, so a count of 1 means it is the last one. In the bag dodger
					// bonus, emeralds come out of bags and never complete the world.
					if (apiHolder.getLevelApi().getPlayMode() == PlayMode.SURVIVAL && world.bonusMode != null && world.bonusMode == BonusMode.BAG_DODGER) {
						// Do nothing - destroy the emerald
					} else {
						completeWorld(Level.Completion.EMERALDS);
					}
				}
			}
		}

		// Records a successful result and clears every pending task before firing completion. The
		// destroy and emerald-removal tasks are scheduled after clearTasks, so they are not wiped
		// with the old ones.
		private void finishBagDodgerWorld() {
			world.failed = false;
			applyLevelResult(true);
			unitManager.clearTasks();
			fireEvent(WorldApi.EVENT_WORLD_COMPLETED);
			destroyWorldUnits();
			unitManager.scheduleAfter(helper.emeraldsDestroyRunnable, modelSettings.worldPowerUpsDestroyDelayTime);
		}

	};

	/**
	 * Every component added to a unit is cast to WorldComponent and given the current world, so a
	 * component that is not a WorldComponent would throw here.
	 */
	final UnitComponentListener unitComponentListener = new UnitComponentListener() {
		@Override
		public void unitComponentAdded(Unit unit, UnitComponent comp) {
			((WorldComponent) comp).world = world;
		}

		// Removing Bounds detaches the unit from its cell through updateBoundsCell with a null
		// cell.
		@Override
		public void unitComponentRemoved(Unit unit, UnitComponent comp) {
			if (comp instanceof Bounds) {
				Bounds bounds = (Bounds) comp;
				updateBoundsCell(unit, bounds, null);
			}
		}
	};

	/**
	 * One shared instance: addUnit fills its fields just before unitManager.addUnit, and call
	 * resets them afterwards, so unit creation must not nest.
	 */
	final BoundsInitializer boundsInitializer = new BoundsInitializer();

	/**
	 * Configures each unit from the ObjectInfo registered under its id. Components and handlers
	 * are added in the order below, and later steps rely on earlier ones, such as Bag reading Move
	 * and the digger reading Shooter.
	 */
	final UnitInitializer unitInitializer = new UnitInitializer() {

		// A monster that reverses direction has hit a dead end. Each reversal raises the anger
		// counter of a non-hobbin monster by angerDeadendValue, which can mutate it into a hobbin.
		private UnitEventListener dirChangeListener = new UnitEventListener() {
			@Override
			public void unitEvent(Unit unit, UnitEvent unitEvent) {
				// Reversal means dir is exactly the inverse of lastDir, for example a monster that
				// was moving one way and now moves the opposite way. Both must be set, so the
				// first move never counts.
				if (unitEvent.isNotificationEvent(DN.MOVE_DIR_CHANGED)) {
					Move move = unit.get(Move.class);
					if (move.lastDir != null && move.dir != null) {
						if (move.dir.inverse() == move.lastDir) {
							// turn back (deadend) !
							Mob mob = unit.get(Mob.class);
							if (!mob.hobbin && !DiggerUnitHelper.isHobbin(unit)) {
								incrementAngerCounter(unit, mob, mob.angerDeadendValue);
							}
						}
					}
				}
			}
		};

		// Runs for every unit the unit manager creates, while the world is being loaded or played,
		// so formula values and modelSettings must already be in place.
		@Override
		public void initializeUnit(Unit unit, UnitDef unitDef) {

			// Load unit info by id
			String id = unit.getId();
			ObjectInfo unitInfo = requireEntity(rootInfo.objects, id);

			// 1. Bounds
			if (unitInfo.width != null && unitInfo.height != null) {
                // Half sizes are precomputed once. An ephemeral flag left null in the info counts
                // as false, and ephemeral units never get collision checks.
                Bounds bounds = getOrCreateComponent(Bounds.class, unit);
				bounds.width = unitInfo.width;
				bounds.height = unitInfo.height;
				bounds.halfWidth = bounds.width / 2.0f;
				bounds.halfHeight = bounds.height / 2.0f;
				// Ephemeral units skip the scheduled collision check in initBounds and the
				// excavation check in checkCollisions.
				bounds.ephemeral = (unitInfo.ephemeral == null) ? false : unitInfo.ephemeral;
			}

			// 2. Move
			if (unitInfo.moveSpeed != null) {
				// Only units whose info has moveSpeed get movement, its controller and the move,
				// immateriality and speed handlers.
				Move move = getOrCreateComponent(Move.class, unit);
				move.speed = unitInfo.moveSpeed;
				// Digging speed starts equal to walking speed; the debug setting and the BOOST
				// power-up scale both together later.
				move.digSpeed = move.speed;
				move.cellPartToReverse = modelSettings.worldCellPartToReverse;
				move.bugPusher = Boolean.TRUE.equals(unitInfo.pushBags);
				ReflectHelper.copyPublicFields(unitInfo, move);

				// Orientation is added alongside Move, since sight-line checks read it from moving
				// units.
				unit.addController(MoveControllerInt.class);
				unit.addHandler(MoveHandler.class);
				unit.addHandler(SetImmaterialHandler.class);
				unit.addHandler(ChangeSpeedHandler.class);

				// We must add orientation for any moving entity.
				getOrCreateComponent(Orientation.class, unit);
			}

			// 3. Units that are able to collect
			if (Boolean.TRUE.equals(unitInfo.collectsEmeralds)) {
				getOrCreateComponent(EmeraldCollector.class, unit);
			}
			if (Boolean.TRUE.equals(unitInfo.collectsGold)) {
				getOrCreateComponent(GoldCollector.class, unit);
			}
			if (Boolean.TRUE.equals(unitInfo.collectsPowerUps)) {
				getOrCreateComponent(PowerUpCollector.class, unit);
			}

			// The reload time is evaluated with the current level, score and maximum score, so it
			// depends on the world being loaded.
			if (unitInfo.ammoReloadingTimeFormula != null) {
				Shooter shooter = unit.addComponent(Shooter.class);
				shooter.ammoReloadingTime = evaluateFormula(unitInfo.ammoReloadingTimeFormula);
				shooter.bulletType = unitInfo.bulletType;
				unit.addHandler(ShootHandler.class);
			}

			// Bags read their speed from the Move component made in step 2, so a BagInfo needs
			// moveSpeed.
			if (unitInfo instanceof BagInfo) {
				Bag bag = unit.addComponent(Bag.class);
				ReflectHelper.copyPublicFields(unitInfo, bag);
				// The speed is kept on the Bag component, copied from Move.
				bag.moveSpeed = unit.get(Move.class).speed;
				unit.addHandler(BreakBagHandler.class);
				unit.addHandler(CellCenterBagHandler.class);
				unit.addHandler(BagCollisionHandler.class);
			}

			if ("bullet".equals(id)) {
				unit.addComponent(Bullet.class);
				unit.addHandler(BulletCollisionHandler.class);
				unit.addHandler(BulletDestroyHandler.class);
			}
			if (Boolean.TRUE.equals(unitInfo.bulletAware)) {
				unit.addComponent(BulletAware.class);
			}
			if (Boolean.TRUE.equals(unitInfo.napalmAware)) {
				unit.addComponent(NapalmAware.class);
			}

			// Monster stats come from pre-evaluated formulas. The Move speed from the info is then
			// overwritten with the monster speed formula, which loadWorld may have switched to the
			// progression formula for early levels.
			if (DiggerUnitHelper.isMonster(id)) {
				Mob mob = unit.addComponent(Mob.class);
				mob.type = MobType.getById(id);
				// Each of these lookups fails if the named formula was not pre-evaluated for this
				// world.
				mob.angerThreshold = getFormulaValue(modelSettings.mobAngerThresholdFormula);
				mob.defaultSpeed = getFormulaValue(modelSettings.mobSpeedFormula);
				mob.turnSpeed = getFormulaValue(modelSettings.mobTurnSpeedFormula);
				mob.hobbinModeDuration = getFormulaValue(modelSettings.mobHobbinModeDurationFormula);
				mob.wrongDirProbability = getFormulaValue(modelSettings.mobWrongDirProbabilityFormula);
				mob.angerDeadendValue = getFormulaValue(modelSettings.mobAngerDeadendValueFormula);

				unit.addComponent(Path.class);
				unit.addHandler(SetPathHandler.class);
				// Robbins handle their own collisions with RobbinCollisionHandler, added below.
				if (!DiggerUnitHelper.isRobbin(unit)) {
					// robbins have own logic, see RobbinCollisionHandler
					unit.addHandler(MobCollisionHandler.class);
				}
				unit.addHandler(CellCenterPathHandler.class);
				unit.addHandler(CellCenterMobHandler.class);
				unit.addHandler(MutateToHobbinHandler.class);
				unit.addHandler(MobUpdatePathHandler.class);
				unit.addHandler(ApplyPowerUpMobHandler.class);

				unit.addEventListener(dirChangeListener);
				// The monster's movement speed is replaced here, after Move was set from
				// unitInfo.moveSpeed.
				unit.get(Move.class).speed = getFormulaValue(modelSettings.mobSpeedFormula);

				// Dobbins get no Freezable, so freezing effects that need that component do not
				// reach them.
				if (!DiggerUnitHelper.isDobbin(unit)) {
					addFreezable(
							unit,
							getFormulaValue(modelSettings.mobFreezeSpeedMultiplierFormula),
							getFormulaValue(modelSettings.mobFreezeDurationFormula));
				}
			}

			// Robbin charge cycle timings come from formulas; incrementAngerCounter ignores anger
			// while a robbin is starting up, running or recovering.
			if (DiggerUnitHelper.isRobbin(unit)) {
				Robbin robbin = unit.addComponent(Robbin.class);
				robbin.acceleration = getFormulaValue(modelSettings.mobRobbinAccelerationFormula);
				robbin.chargeTime = getFormulaValue(modelSettings.mobRobbinChargeTimeFormula);
				robbin.recoveryTime = getFormulaValue(modelSettings.mobRobbinRecoveryTimeFormula);
				robbin.startupTime = getFormulaValue(modelSettings.mobRobbinStartupTimeFormula);

				unit.addHandler(CellCenterRobbinHandler.class);
				unit.addHandler(RobbinAccelerateHandler.class);
				unit.addHandler(RobbinCollisionHandler.class);
			}

			if (DiggerUnitHelper.isDobbin(unit)) {
				unit.addHandler(CellCenterDobbinHandler.class);
			}

			if (DiggerUnitHelper.isBobbin(unit)) {

				Teleportable teleportable = unit.addComponent(Teleportable.class);
				teleportable.teleportTime = getFormulaValue(modelSettings.mobBobbinTeleportTimeFormula);
				teleportable.chargeTime = getFormulaValue(modelSettings.mobBobbinChargeTimeFormula);

				unit.addHandler(TeleportHandler.class);
				unit.addHandler(CellCenterBobbinHandler.class);
			}

			// Digger values start from formulas and are then scaled by upgrades. This step relies
			// on the Shooter created earlier, so the digger info needs ammoReloadingTimeFormula,
			// and on Move, so it needs moveSpeed.
			if (("digger").equals(id)) {
				Digger digger = unit.addComponent(Digger.class);
				digger.angerDuration = getFormulaValue(modelSettings.diggerAngerDurationFormula);
				digger.angerExpirationNotificationTime = getFormulaValue(modelSettings.diggerAngerExpirationNotificationTimeFormula);
				digger.boostAcceleration = getFormulaValue(modelSettings.diggerBoostAccelerationFormula);
				digger.boostDuration = getFormulaValue(modelSettings.diggerBoostDurationFormula);
				digger.boostExpirationNotificationTime = getFormulaValue(modelSettings.diggerBoostExpirationNotificationTimeFormula);
				digger.immaterialityDuration = getFormulaValue(modelSettings.diggerImmaterialityDurationFormula);
				digger.immaterialityExpirationNotificationTime = getFormulaValue(modelSettings.diggerImmaterialityExpirationNotificationTimeFormula);

				unit.addHandler(DiggerCollisionHandler.class);
				unit.addHandler(SetAngryHandler.class);
				unit.addHandler(ApplyPowerUpDiggerHandler.class);
				unit.addHandler(CellCenterDiggerHandler.class);
				addFreezable(
						unit,
						getFormulaValue(modelSettings.diggerFreezeSpeedMultiplierFormula),
						getFormulaValue(modelSettings.diggerFreezeDurationFormula));

				// add upgrade factors
				UpgradeApi upgrade = apiHolder.getUpgradeApi();
				// Upgrades apply to anger duration, speed and reload time. applyPowerUps later
				// multiplies the same fields again on this fresh unit.
				digger.angerDuration = upgrade.getUpgradedValue(digger.angerDuration, UpgradeType.APPETITE);
				Move move = unit.get(Move.class);
				move.speed = upgrade.getUpgradedValue(move.speed, UpgradeType.SPEED);
				Shooter shooter = unit.get(Shooter.class);
				shooter.ammoReloadingTime = upgrade.getUpgradedValue(shooter.ammoReloadingTime, UpgradeType.GUN);

				// Debug overrides run last, so they win over upgrades. The triple-speed flag
				// scales digSpeed too, for example speed 4 becomes 12.
				if (diggerDebugSettings.diggerFastAmmoReload) {
					shooter.ammoReloadingTime = 0.1f;
				}
				if (diggerDebugSettings.diggerTrippleMoveSpeed) {
					move.speed *= 3;
					move.digSpeed *= 3;
				}
			}

			if (("gold").equals(id)) {
				unit.addComponent(Gold.class);
			}

			// The power-up component keeps the info itself, which diggerUnitEventListener reads to
			// price the pickup.
			if (unitInfo instanceof PowerUpObjectInfo) {
				PowerUpObjectInfo powerUpInfo = (PowerUpObjectInfo) unitInfo;
				PowerUp powerUp = unit.addComponent(PowerUp.class);
				powerUp.info = powerUpInfo;
			}

			// Napalm radius, spread delay and lifetime come straight from modelSettings, not from
			// formulas.
			if (DiggerUnitHelper.isNapalmGroup(unit)) {
				NapalmGroup napalm = unit.addComponent(NapalmGroup.class);
				napalm.radius = rootInfo.modelSettings.worldNapalmRadius;
				napalm.spreadDelay = rootInfo.modelSettings.worldNapalmSpreadDelay;
				unit.addHandler(CellCenterNapalmGroupHandler.class);
			}

			if (DiggerUnitHelper.isNapalm(unit)) {
				Napalm napalm = unit.addComponent(Napalm.class);
				napalm.lifeTime = rootInfo.modelSettings.worldNapalmLifeTime;
			}

			if (DiggerUnitHelper.isNitrogen(unit)) {
				Nitrogen nitrogen = unit.addComponent(Nitrogen.class);
				nitrogen.freezeRadius = rootInfo.modelSettings.worldNitrogenFreezeRadius;
				unit.addHandler(CellCenterNitrogenHandler.class);
			}

			// Every unit gets DestroyHandler regardless of type.
			unit.addHandler(DestroyHandler.class);
		}

		// Also used by monsters; getOrCreate keeps one Freezable per unit, so settings simply
		// overwrite.
		private void addFreezable(Unit unit, float speedMultiplier, float time) {
            Freezable freezable = getOrCreateComponent(Freezable.class, unit);
			freezable.speedMultiplier = speedMultiplier;
			freezable.time = time;
			unit.addHandler(FreezeHandler.class);
		}

	};

	/** Digger points. */
	final UnitEventListener diggerUnitEventListener = new UnitEventListener() {
		// Turns the digger's pickups into points. Emeralds may add the combo bonus, gold pays a
		// fixed amount, and power-ups pay by type. Only the points are handled here, not the
		// pickup effects.
		@Override
		public void unitEvent(Unit unit, UnitEvent event) {
			if (event.is(ItemCollectedEvent.class)) {
                ItemCollectedEvent itemCollectedEvent = event.cast(ItemCollectedEvent.class);

                if (DiggerUnitHelper.isEmerald(itemCollectedEvent.itemUnit)) {
					// Emeralds points
					awardPoints(modelSettings.playerPointsEmerald, PointsEvent.Type.EMERALD, itemCollectedEvent.itemUnit);
					// The combo bonus is paid when the collector's combo is a multiple of eight,
					// for example at 8, 16 or 24, and EVENT_COMBO_GAINED is fired alongside it.
					if (unit.get(EmeraldCollector.class).combo % COMBO_8_SIZE == 0) {
						awardPoints(modelSettings.playerPointsEmeraldCombo8, PointsEvent.Type.EMERALD_COMBO_8, itemCollectedEvent.itemUnit);
						fireEvent(WorldApi.EVENT_COMBO_GAINED);
					}
                } else if (DiggerUnitHelper.isGold(itemCollectedEvent.itemUnit)) {
					// Gold points
					awardPoints(modelSettings.playerPointsGold, PointsEvent.Type.GOLD, itemCollectedEvent.itemUnit);
                } else if (DiggerUnitHelper.isPowerUp(itemCollectedEvent.itemUnit)) {
					// Types without a case, and RELOAD while the shooter is not charged, leave
					// points at zero; zero is skipped because awardPoints asserts a positive
					// amount.
					int points = 0;

					PowerUp p = itemCollectedEvent.itemUnit.get(PowerUp.class);
					switch (p.info.powerUpType) {
					case IMMATERIALITY:
						points = modelSettings.playerPointsImmateriality;
						break;
					case BOOST:
						points = modelSettings.playerPointsBoost;
						break;
					case LIFE:
						points = modelSettings.playerPointsLife;
						break;
					case RELOAD:
                        Shooter shooter = unit.getComponent(Shooter.class);
						// Points depend on the charged flag at the moment this event is handled.
						if (shooter.charged) {
							points = modelSettings.playerPointsCharge;
						}
						break;
					case CHERRY:
						points = modelSettings.playerPointsCherry;
						// Once the cherry has been collected, spawnMob no longer schedules a
						// cherry when the last monster is generated.
						world.diggerCollectedCherry = true;
						break;
					}

					// Guards the points assertion in awardPoints.
					if (points != 0) {
						awardPoints(points, PointsEvent.Type.POWER_UP, itemCollectedEvent.itemUnit);
					}
				}
			}
		}
	};

	// ACTIONS /////////////////////////////////////////////////////////////////

	protected void awardPoints(int points, PointsEvent.Type type, Unit unit) {
		// The points event is fired on the digger with the scored item as its unit, so views can
		// place the popup. The amount is added to both the world score and the player score.
		assert diggerUnit != null;
		assert points > 0;
		assert type != null;

		PointsEvent evt = diggerUnit.createEvent(PointsEvent.class);
		evt.points = points;
		evt.unit = unit;
		evt.type = type;
		diggerUnit.fireEvent(evt);

		world.score += points;
		apiHolder.getPlayerApi().addScore(points);
	}

	/**
	 * A null completion means a loss, and failed is set from it. The level result is applied
	 * before the completion is stored, so formulas and best scores see the final score. Pending
	 * tasks are cleared before the destroy tasks are scheduled, so only those run afterwards.
	 */
	@Override
	public void completeWorld(Level.Completion completion) {
		assert world.completion == null;
		assert !world.failed;

		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("Complete world: %s", completion == null ? "lose" : completion));
		}

		// The coins and stars formulas are evaluated here with world.score as it stands.
		applyLevelResult(completion != null);
		world.failed = completion == null;
		world.completion = completion;

		// Clears every pending spawn and rebirth so nothing new appears after the world ends.
		unitManager.clearTasks();
		fireEvent(WorldApi.EVENT_WORLD_COMPLETED);

		// schedule destroy units
		destroyWorldUnits();
		// save level information
		LevelApi levelApi = apiHolder.getLevelApi();
		Level level = world.level;
		world.completion = completion;
		levelApi.completeLevel(level, completion, world.stars);
	}

	@Override
	public void destroyWorldUnits() {
		// After success, monsters and falling bags are removed at once; after failure they wait
		// for their configured delays. Power-ups always wait worldPowerUpsDestroyDelayTime, and
		// bullets always go immediately.
		unitManager.scheduleAfter(helper.bulletsDestroyRunnable, 0);
		unitManager.scheduleAfter(helper.monstersDestroyRunnable,
				!world.failed ? 0 : modelSettings.worldMonstersDestroyDelay);
		unitManager.scheduleAfter(helper.fallingBagsDestroyRunnable,
				!world.failed ? 0 : modelSettings.worldPowerUpsDestroyDelayTime);
		unitManager.scheduleAfter(helper.powerUpsDestroyRunnable, modelSettings.worldPowerUpsDestroyDelayTime);
	}

	/**
	 * Banks the live digger's emeralds, pays coins in every mode, then updates best results by
	 * play mode. In arcade mode, stars are capped at levelStarsMax; for example, a formula value
	 * of 4.7 with a maximum of 3 gives 3 stars. Completed stars never go down.
	 */
	private void applyLevelResult(boolean completed) {
		// Add emeralds collected by the current digger
		if (diggerUnit != null) {
			world.emeraldCollectedCount += diggerUnit.get(EmeraldCollector.class).count;
		}

		// PLAYER COINS
		// world.coins is added regardless of mode of play
		world.coins = (int) evaluateFormula(modelSettings.levelCoinsFormula);
		// Coins are the truncated formula value: 12.9 becomes 12.
		apiHolder.getPlayerApi().addCoins(world.coins);

		// Only arcade and survival record results; any other play mode only receives coins.
		switch (apiHolder.getLevelApi().getPlayMode()) {
		case ARCADE:
			// The best score is updated even on failure; stars are recorded only on completion.
			world.level.bestScore = Math.max(world.level.bestScore, world.score);
			if (completed) {
				world.stars = Math.min(modelSettings.levelStarsMax, (int) (evaluateFormula(modelSettings.levelStarsFormula)));
				world.level.completedStars = Math.max(world.stars, world.level.completedStars);
			}
			break;

		case SURVIVAL:
			// Bonus worlds leave survival lives and best run untouched; a completed regular
			// survival world records survivalLevel + 1 as a best-run candidate.
			if (world.bonusMode == null) {
				world.level.location.survivalLives = apiHolder.getPlayerApi().getPlayer().lives.getValue();
				if (completed) {
					world.level.location.survivalBestRun = Math.max(world.level.location.survivalBestRun,
							world.level.location.survivalLevel + 1);
				}
			}

			world.level.location.survivalScore = apiHolder.getPlayerApi().getPlayer().score.getValue();

			// The new-best event is fired before the best score is raised, since the comparison
			// needs the old value.
			if (world.level.location.survivalBestScore < world.level.location.survivalScore) {
				fireEvent(WorldApi.EVENT_GOT_SURVIVAL_BEST_SCORE);
			}
			world.level.location.survivalBestScore = Math.max(world.level.location.survivalBestScore,
					world.level.location.survivalScore);
			break;
		default:
			break;
		}
	}

	/**
	 * Evaluates a formula with D set to the level index, plus the current world score and maximum
	 * score, so it needs a loaded world with a level.
	 */
	protected float evaluateFormula(String formula) {
		return evaluate(
				formula,
				PARAM_DIFFICULTY, String.valueOf(world.level.index),
				PARAM_WORLD_SCORE, String.valueOf(world.score),
				PARAM_WORLD_MAX_SCORE, String.valueOf(world.maxScore)
				);
	}

	/**
	 * Binds only D. Bag dodger passes the running bag count as the difficulty.
	 */
	protected float evaluateFormula(String formula, int difficulty) {
		return evaluate(formula, PARAM_DIFFICULTY, String.valueOf(difficulty));
	}

	@Override
	public boolean isWorldLoaded() {
		return worldLoaded;
	}

	/**
	 * Builds a world from worldsInfo. It restores player lives and score for the mode, prepares
	 * cells, pre-evaluates formulas, creates the map units, applies early-level monster counts,
	 * computes the maximum score and spawns the digger. Listeners see EVENT_WORLD_LOADED only
	 * after everything is in place.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public World loadWorld(int worldIndex) {
		// A world must be destroyed with destroyWorld before another can load.
		assert world == null;

		if (LOG.isInfoEnabled()) {
			LOG.info("Load world: %d", worldIndex);
		}

		fireEvent(WorldApi.EVENT_WORLD_LOAD_STARTED);

		// Survival continues a run, so score, lives and rebirth count come from the location;
		// arcade starts fresh with upgraded lives and zero score.
		int rebirthCount = 0;
		// Upgrade lives
		Player player = apiHolder.getPlayerApi().getPlayer();
		LevelApi levelApi = apiHolder.getLevelApi();
		switch (levelApi.getPlayMode()) {
		case SURVIVAL:
			player.score.setValue(levelApi.getLocation().survivalScore);
			player.lives.setValue(levelApi.getLocation().survivalLives);
			rebirthCount = levelApi.getLocation().survivalRebirthCount;
			break;
		case ARCADE:
			player.lives.setValue(apiHolder.getUpgradeApi().getLivesUpgradeValue() + modelSettings.playerLives);
			player.score.setValue(0);
			break;
		}

		// Create and load world
		WorldInfo worldInfo = worldsInfo.worlds.get(worldIndex);

		// Cells exist only after createBean, and initWorld must run before any unit is placed,
		// since placement reads cell edges and content rectangles.
		world = worldFactory.createBean(worldInfo);

		world.level = levelApi.getLevel(worldIndex);

		initWorld(world);

		// The starting values are kept on the world, so result screens can compare them with what
		// applyLevelResult writes later.
		world.initialSurvivalScore = levelApi.getLocation().survivalScore;
		world.initialSurvivalBestrun = levelApi.getLocation().survivalBestRun;
		world.initialArcadeBestScore = world.level.bestScore;
		world.initialCompletedStars = world.level.completedStars;
		world.diggerRebirthCount = rebirthCount;

		// Init vars used in formula
		formulaValueMap.clear();
		// Formulas are evaluated before any unit is added, because unitInitializer reads them
		// through getFormulaValue. Fields are found by reflection, so any new setting ending in
		// "Formula" must hold a String formula.
		for (Field field : modelSettings.getClass().getDeclaredFields()) {
			if (field.getName().endsWith(FORMULA_FIELD_SUFFIX)) {
				try {
					String formula = (String) field.get(modelSettings);
					float value = evaluateFormula(formula);
					formulaValueMap.put(formula, value);
				} catch (Exception e) {
					LangHelper.handleRuntime(e);
				}
			}
		}

		// Add units loaded from maps
		for (int i = world.length - 1; i >= 0; i--) {
			// Map units are created from the last cell to the first. Every content id starting
			// with "bag" becomes the single "bag" unit, and its gold and power-up come from the
			// cell content.
			Cell cell = world.cells[i];
			if (cell.initialContent != null) {
				String unitId = cell.initialContent.toString().toLowerCase(Locale.ENGLISH);
				if (unitId.startsWith("bag")) {
					unitId = "bag";
				}
				Unit unit = addUnit(unitId, cell);
				Bag bag = unit.getComponent(Bag.class);
				if (bag != null) {
					bag.gold = cell.initialContent.gold;
					bag.powerUpType = cell.initialContent.powerUpType;
				}
			}
		}

		// Init bounds for all loaded units
		for (Unit unit : unitManager.units()) {
			// Catches loaded units that still have no cell after creation and attaches them.
			if (unit.containsComponent(Bounds.class)) {
				Bounds bounds = unit.get(Bounds.class);
				if (bounds.cell == null) {
					initBounds(unit, bounds);
				}
			}
		}

		// Spawn delays are evaluated once per world; spawnDigger uses mobStartSpawnDelay right
		// away.
		world.mobCountDestroyed = 0;
		world.mobStartSpawnDelay = evaluateFormula(modelSettings.mobStartSpawnDelayFormula);
		world.mobRespawnDelay = evaluateFormula(modelSettings.mobRespawnDelayFormula);

		// Bag and emerald totals are taken after all map units exist.
		world.bagCount = unitManager.getUnits(Bag.class).size();
		world.emeraldCount = countEmeralds();
		world.emeraldCollectedCount = 0;

		// Levels 0 to 4 replace the monster counts from the world info with fixed ones. They also
		// point mobSpeedFormula at the progression formula on the shared modelSettings, and that
		// change stays in place for later loads.
		if (world.level.index < 5) {
			switch (levelApi.getPlayMode()) {
			case SURVIVAL:
				// The progression formula is itself a Formula field, so its text is already in
				// formulaValueMap and monster speed lookups still find it.
				modelSettings.mobSpeedFormula = modelSettings.mobSpeedProgressionFormula;
				switch (world.level.index) {
				case 0:
					world.info.mobCountTotal = 4;
					world.info.mobCountOnScreen = 2;
					break;
				case 1:
					world.info.mobCountTotal = 4;
					world.info.mobCountOnScreen = 2;
					break;
				case 2:
					world.info.mobCountTotal = 4;
					world.info.mobCountOnScreen = 2;
					break;
				case 3:
					world.info.mobCountTotal = 4;
					world.info.mobCountOnScreen = 2;
					break;
				case 4:
					world.info.mobCountTotal = 6;
					world.info.mobCountOnScreen = 2;
					break;
				}
				break;
			case ARCADE:
			default:
				modelSettings.mobSpeedFormula = modelSettings.mobSpeedProgressionFormula;
				switch (world.level.index) {
				case 0:
					world.info.mobCountTotal = 0;
					break;
				case 1:
					world.info.mobCountTotal = 2;
					world.info.mobCountOnScreen = 1;
					break;
				case 2:
					world.info.mobCountTotal = 3;
					world.info.mobCountOnScreen = 1;
					break;
				case 3:
					world.info.mobCountTotal = 4;
					world.info.mobCountOnScreen = 1;
					break;
				}
				break;
			}
		}

		// The maximum score uses the monster counts after the overrides above.
		world.maxScore = calculateMaxScore(world);

		// The digger is spawned after the formulas and maximum score, since its initializer reads
		// both and spawnDigger schedules the first monster.
		spawnDigger();

		helper.preloadWorld(world);

		// A world always starts unpaused; startGame relies on its own pause check before applying
		// upgrades.
		if (paused) {
			togglePaused(false);
		}

		// The flag is set only now, so getWorld stays null for listeners reacting to events fired
		// during loading.
		worldLoaded = true;

		fireEvent(WorldApi.EVENT_WORLD_LOADED);
		// The helper's event consumer is registered for this world's lifetime; destroyWorld
		// removes it.
		context.addEventConsumer(helper.contextConsumer);

		return world;
	}

	/**
	 * Scans all units each call, so the cost grows with the unit count.
	 */
	private int countEmeralds() {
		int result = 0;
		for (Unit unit : unitManager.units()) {
			if (DiggerUnitHelper.isEmerald(unit)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Builds the survival bonus world from an inline WorldInfo with no monsters. Bags fall on
	 * their own schedule and the digger dodges them; the round ends when the digger is removed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public World loadBagDodgerWorld() {
		assert world == null;

		if (LOG.isInfoEnabled()) {
			LOG.info("Load bag dodger world");
		}

		// The mode is switched before anything reads it, so completion and removal logic take the
		// bag dodger branches.
		apiHolder.getLevelApi().setPlayMode(PlayMode.SURVIVAL);

		// Create and load world
		WorldInfo worldInfo = new WorldInfo();
		// Ten rows of blank content; width and height come from this text through createBean.
		worldInfo.content = "               \n" +
							"               \n" +
							"               \n" +
							"               \n" +
							"               \n" +
							"               \n" +
							"               \n" +
							"               \n" +
							"               \n" +
							"               \n";
		worldInfo.id = "bag_dodger";
		worldInfo.mobCountOnScreen = 0;
		worldInfo.mobCountTotal = 0;
		worldInfo.mobs = "";

		world = worldFactory.createBean(worldInfo);

		// bonusMode is set before initWorld and unit creation, which read the world through
		// components.
		world.bonusMode = BonusMode.BAG_DODGER;
		world.level = apiHolder.getLevelApi().getBagDodgerLevel();

		initWorld(world);

		// Init vars used in formula
		formulaValueMap.clear();
		for (Field field : modelSettings.getClass().getDeclaredFields()) {
			if (field.getName().endsWith(FORMULA_FIELD_SUFFIX)) {
				try {
					String formula = (String) field.get(modelSettings);
					float value = evaluateFormula(formula);
					formulaValueMap.put(formula, value);
				} catch (Exception e) {
					LangHelper.handleRuntime(e);
				}
			}
		}

		// The bag count starts at zero because it is the difficulty for the falling-delay formula.
		world.bagCount = 0;
		world.emeraldCount = 0;
		world.emeraldCollectedCount = 0;
		// The maximum score is the player's bag dodger high score, not a calculated one.
		world.maxScore = apiHolder.getPlayerApi().getBagDodgerHighScore();

		spawnDigger();

		helper.preloadWorld(world);

		if (paused) {
			togglePaused(false);
		}

		worldLoaded = true;

		fireEvent(WorldApi.EVENT_WORLD_LOADED);
		context.addEventConsumer(helper.contextConsumer);

		// The first bag falls after the configured initial delay; each later bag is scheduled by
		// the previous spawn.
		unitManager.scheduleAfter(helper.bagCreateRunnable, rootInfo.modelSettings.bagDodgerBagFallingInitialDelay);

		return world;
	}

	/**
	 * Decides whether a monster is due. While the digger is angry, the check is pushed to the end
	 * of anger. Within mobRespawnDelay of the last spawn, it is pushed to when the delay ends.
	 * Otherwise it spawns the next type from mobSequence if both the total and the on-screen
	 * limits allow.
	 */
	void spawnMobIfNeeded() {

		// Each nested condition quietly drops the attempt: a debug switch, an empty sequence, a
		// completed world or a dead digger.
		if (!diggerDebugSettings.mobGenerateDisabled) {
			if (!LangHelper.isEmpty(world.mobSequence)) {
				if (world.completion == null) {
					if (diggerUnit != null) {
						Digger digger = diggerUnit.get(Digger.class);
						// The retry time is anger start plus duration. If that is already past, it
						// becomes one time unit from now, so the task is never scheduled in the
						// past.
						if (digger.angry) {
							// Scheduling over anger mode expiration
							float expTime = digger.angryChangeTime + digger.angerDuration;
							// Covers anger that outlasts its nominal duration.
							if (expTime <= unitManager.getTime()) {
								expTime = unitManager.getTime() + 1;
							}
							unitManager.schedule(helper.monsterCreateRunnable, expTime);
						} else {
							// A zero mobGenerateLastTime, reset by spawnDigger, skips this
							// throttle, so the first spawn after a (re)birth waits only
							// mobStartSpawnDelay.
							if (world.mobGenerateLastTime > 0 && world.mobGenerateLastTime + world.mobRespawnDelay > unitManager.getTime()) {
								unitManager.schedule(helper.monsterCreateRunnable, world.mobGenerateLastTime + world.mobRespawnDelay);
							} else {
								// Both limits must hold: fewer generated than mobCountTotal and
								// fewer live Mob units than mobCountOnScreen. When either fails,
								// nothing is rescheduled here, and a later death or spawn tries
								// again.
								if (world.mobCountGenerated < world.info.mobCountTotal
										&& unitManager.getUnits(Mob.class).size() < world.info.mobCountOnScreen) {
									// start spawning
									MobType type = world.mobSequence[world.mobSequenceCursor];
									// The cursor wraps: with a sequence of 3 types and the cursor
									// at 2, this spawn uses index 2 and the next uses index 0.
									if (++world.mobSequenceCursor == world.mobSequence.length) {
										world.mobSequenceCursor = 0;
									}
									// The time is recorded at announcement, not when the delayed
									// monster actually appears.
									world.mobGenerateLastTime = unitManager.getTime();

									// throw custom event
									IncomingMobEvent incomingMobEvent = unitManager.createEvent(IncomingMobEvent.class);
									// The event announces the type, spawn cell and delay before
									// the monster exists, so views can warn the player.
									incomingMobEvent.mobType = type;
									incomingMobEvent.cell = world.getCell(monsterSpawnPos.x,
											monsterSpawnPos.y);
									incomingMobEvent.delay = rootInfo.modelSettings.mobCreateDelay;
									unitManager.fireEvent(incomingMobEvent);

									// With a positive delay the monster is created later through
									// addMobCallable, which rechecks that the digger is alive.
									if (rootInfo.modelSettings.mobCreateDelay > 0) {
										unitManager.scheduleAfter(addMobCallable, type,
												rootInfo.modelSettings.mobCreateDelay);
									} else {
										addMobCallable.call(type);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/** Runs the scheduled bag-dodger bag. */
	void createBag() {
		spawnBagDodgerBag();
	}

	/** Runs the scheduled monster spawn. */
	void createMonster() {
		spawnMobIfNeeded();
	}

	/**
	 * Creates the digger at its spawn cell and attaches the points listener. It also restarts
	 * monster spawning after mobStartSpawnDelay; the assertions require no digger to exist yet.
	 */
	void spawnDigger() {
		assert diggerUnit == null;
		assert world != null;
		assert unitManager.getUnits(Digger.class).size() == 0;

		// addUnit runs unitInitializer, so the digger's components are complete when the listener
		// is attached.
		diggerUnit = addUnit("digger", world.getCell(
				diggerSpawnPos.x, diggerSpawnPos.y));
		diggerUnit.addEventListener(diggerUnitEventListener);

		// Clearing the last spawn time disables the respawn throttle for the first spawn of this
		// life.
		world.mobGenerateLastTime = 0;
		unitManager.scheduleAfter(helper.monsterCreateRunnable, world.mobStartSpawnDelay);
	}

	/**
	 * Drops one bag into a random column whose top rows have no bag, sets its contents by
	 * probability, then schedules the next bag after a formula delay that depends on how many bags
	 * have fallen.
	 */
	void spawnBagDodgerBag() {

		// A finished world or a dead digger stops the chain, because no further bag is scheduled.
		if (world.completion != null) {
			return;
		}
		if (diggerUnit == null) {
			return;
		}

		// All live bags are collected once and checked for every random column tried.
		List<Unit> bags = unitManager.getUnits(Bag.class);

		int columnIndex = -1;
		// Columns are drawn until one has no bag whose rounded x matches and whose y is at most
		// 2.0; a bag at x 3.4 and y 1.0 blocks column 3.
		do {
			int randIndex = (int) (Math.random() * world.width);
			boolean coincidence = false;
			for (Unit bagUnit : bags) {
				Bounds bounds = bagUnit.getComponent(Bounds.class);
				// Only bags near the top block a column, so lower falling bags do not.
				if (Math.round(bounds.x) == randIndex && bounds.y <= 2.0) {
					// there is a bag nearby, generate another one
					coincidence = true;
					break;
				}
			}

			if (!coincidence) {
				columnIndex = randIndex;
			}
		} while (columnIndex < 0);

		// Bags enter at row 0 of the chosen column.
		Unit unit = addUnit("bag", world.getCell((float) columnIndex, 0.0f));
		Bag bag = unit.getComponent(Bag.class);
		if (bag != null) {
			// Contents start as an emerald; gold replaces it with bagDodgerGoldProbability, and
			// BOOST replaces either with bagDodgerBoostProbability, because the two rolls are
			// independent and the boost is checked last.
			bag.emerald = true;
			if (Math.random() < rootInfo.modelSettings.bagDodgerGoldProbability) {
				bag.gold = true;
				bag.emerald = false;
			}
			if (Math.random() < rootInfo.modelSettings.bagDodgerBoostProbability) {
				bag.powerUpType = PowerUpType.BOOST;
				bag.emerald = false;
				bag.gold = false;
			}
			bag.jitterTime = rootInfo.modelSettings.bagDodgerBagJitteringDelay;
		}

		// The incremented count is the difficulty D, so the formula gets 1 for the first scheduled
		// bag.
		world.bagCount++;
		float delay = evaluateFormula(modelSettings.bagDodgerBagFallingFormula, world.bagCount);
		// The delay is clamped from below: a formula result of 0.3 with a minimum of 0.5 gives
		// 0.5.
		if (delay < rootInfo.modelSettings.bagDodgerBagFallingFormulaMinPossibleValue) {
			delay = rootInfo.modelSettings.bagDodgerBagFallingFormulaMinPossibleValue;
		}

		unitManager.scheduleAfter(helper.bagCreateRunnable, delay);
    }

	/**
	 * Attaches a registered unit to the cell computed from its position and records the previous
	 * cell. A unit resting exactly on integer coordinates gets a cell-center message, and
	 * non-ephemeral units get a collision check on the next scheduled pass.
	 */
	@Override
	public void initBounds(Unit unit, Bounds bounds) {
		assert unitManager.containsUnit(unit.getRef());
		assert unit.get(Bounds.class) == bounds;

		// Attach to the new cell
		bounds.prevCell = bounds.cell;
		// The asserts require that the unit is not already listed in the new cell, so calling this
		// twice for one unit breaks the one-cell invariant.
		bounds.cell = DiggerUnitHelper.getCell(bounds, null, false);
		assert !bounds.cell.units.contains(unit);
		bounds.cell.units.add(unit);

		// Both coordinates must be whole numbers: x 3.0 and y 5.0 qualify, x 3.5 does not. Only
		// units with a CellCenterMessage handler are told.
		if (unit.containsHandler(CellCenterMessage.class) && bounds.x % 1.0f == 0 && bounds.y % 1.0f == 0) {
			unit.postMessage(CellCenterMessage.class).cell = bounds.cell;
		}

		// A delay of zero runs the check on the unit manager's next pass instead of inside unit
		// creation.
		if (!bounds.ephemeral) {
			unit.scheduleAfter(collisionCheckCallable, 0);
		}
	}

	/**
	 * Prepares a freshly created world's cells. The first pass gives filled cells all their edges.
	 * The second pass sets index and coordinates, mirrors edges onto siblings, closes map borders,
	 * links open siblings and caches rectangles.
	 */
	private void initWorld(World world) {
		assert world.width > 0;
		assert world.height > 0;
		// The length is the cell count, for example 15 by 10 gives 150, and every per-cell loop in
		// this class runs to it.
		world.length = world.width * world.height;

		// Init simple edges.
		for (int index = 0; index < world.length; index++) {
			// Edges of filled cells are set before the second pass, so the mirroring there already
			// sees them, whatever the cell order.
			Cell cell = world.cells[index];
			assert cell != null;
			if (cell.isFilled()) {
				cell.setEdges(true);
			}
		}

		// Init other data for every cell
		for (int index = 0; index < world.length; index++) {
			// Each cell gets its back-reference here; destroyCellEdge and excavateCell rely on
			// cell.world.
			Cell cell = world.cells[index];
			cell.world = world;
			assert cell != null;
			assert cell.units.isEmpty();

			cell.index = index;
			cell.x = world.xIndexOf(index);
			cell.y = world.yIndexOf(index);

			// Init complex edges
			for (Dir dir : Dir.values()) {
				// An edge on one side is copied to the neighbour's facing side, so both cells
				// agree on the wall between them.
				if (cell.isEdgeAt(dir)) {
					Cell sibling = world.findSiblingCell(index, dir);
					if (sibling != null) {
						sibling.setEdge(dir.inverse(), true);
					}
				}

				// Always draw edges for map border cells
				if (cell.isBorderCell(dir)) {
					cell.setEdge(dir, true);
				}

				// Called with no recursion, since neighbours get their own pass; it links only
				// cells that are already empty.
				updateOpenSiblings(cell, false);
			}

			// Filled cells get all edges again after the border and mirroring steps.
			if (cell.isFilled()) {
				cell.setEdges(true);
			}

			// Bounds rectangles for fast access
			cell.getRect(cell.rect);
			// Cell and content rectangles are cached for collision checks; excavation refreshes
			// the content rectangle.
			cell.getContentRect(cell.contentRect);
		}

	}

	/**
	 * Tears down the current world and returns to the unloaded state. Afterwards getWorld returns
	 * null and a new load may run.
	 */
	@Override
	public void destroyWorld() {
		assert world != null;

		if (LOG.isInfoEnabled()) {
			LOG.info("Destory world");
		}

		// The world is unpaused before teardown, so the next world does not start paused.
		if (paused) {
			togglePaused(false);
		}

		// Cleanup current world
		diggerUnit = null;
		// diggerUnit is cleared before removeAll, so onUnitRemoved does not treat the digger's
		// removal as a death costing a life. The removal callbacks still read world, so world is
		// cleared only afterwards.
		unitManager.units().removeAll();
		unitManager.clearTasks();

		// Pending tasks are cleared after unit removal, which drops anything the removal callbacks
		// scheduled.
		world = null;
		worldLoaded = false;

		fireEvent(WorldApi.EVENT_WORLD_DESTROYED);
		context.removeEventConsumer(helper.contextConsumer);
	}

	private <T extends WorldComponent> T getOrCreateComponent(Class<T> componentClass, Unit unit) {
		return unit.getOrCreate(componentClass);
	}

	/**
	 * Advances all units by dt unless paused. With assertions enabled, it then checks the world
	 * state and that every unit sits in the cell it is listed in.
	 */
	@Override
	public void updateWorld(float dt) {
		assert world != null;

		if (!paused) {
			unitManager.update(dt);
			// Check consistency after sync
			assert world.assertState();
			// The check returns true, so it can sit inside an assert and costs nothing without
			// assertions.
			assert assertUnitsConsistent();
		}
	}

	/** Units are consistent with tiles. */
	private boolean assertUnitsConsistent() {
		// Each unit with Bounds must be listed in its bounds cell, and that must be the cell the
		// world finds for the unit.
		for (Unit unit : unitManager.units()) {
			Bounds bounds = unit.getComponent(Bounds.class);
			if (bounds != null) {
				assert bounds.cell.units.contains(unit);
				assert world.findCell(unit) == bounds.cell;
			}
		}
		return true;
	}

	/**
	 * Returns null until a load finishes.
	 */
	@Override
	public World getWorld() {
		return worldLoaded ? world : null;
	}

	@Override
	public UnitManager getUnitManager() {
		return unitManager;
	}

	@Override
	public Unit getDiggerUnit() {
		return diggerUnit;
	}

	// TILES ///////////////////////////////////////////////////////////////////

	@Override
	public void addWorldUpdateListener(WorldUpdateListener listener) {
		// Duplicates are rejected by assertion; notifications go out in registration order.
		assert !worldUpdateListeners.contains(listener);
		worldUpdateListeners.add(listener);
	}

	@Override
	public void removeWorldUpdateListener(WorldUpdateListener listener) {
		assert worldUpdateListeners.contains(listener);
		worldUpdateListeners.remove(listener);
	}

	/** Cell edge becomes not present. */
	@Override
	public void destroyCellEdge(Cell cell, Dir dir) {
		// Only an existing edge may be destroyed. Border edges have no sibling and stay in place,
		// so the map stays closed.
		assert cell.isEdgeAt(dir);

		Cell sibling = cell.world.findSiblingCell(cell, dir);
		// Both cells lose their facing edges together, which keeps the mirrored-edge invariant
		// from initWorld.
		if (sibling != null) {
			cell.setEdge(dir, false);

			Dir inverse = dir.inverse();
			assert sibling.isEdgeAt(inverse);
			sibling.setEdge(inverse, false);

			// Both cells recompute open-sibling links, with one level of recursion into their
			// empty neighbours.
			updateOpenSiblings(cell, true);
			updateOpenSiblings(sibling, true);

			// Notify client
			notifyCellEdgeDestroyed(cell, dir);
			notifyCellEdgeDestroyed(sibling, dir.inverse());
		}
	}

	private void notifyCellEdgeDestroyed(Cell cell, Dir dir) {
		for (int i = 0, size = worldUpdateListeners.size(); i < size; i++) {
			WorldUpdateListener listener = worldUpdateListeners.get(i);
			listener.cellEdgeDestroyed(cell, dir);
		}
	}

	private void notifyCellExcavated(Cell cell, Dir dir) {
		for (int i = 0, size = worldUpdateListeners.size(); i < size; i++) {
			WorldUpdateListener listener = worldUpdateListeners.get(i);
			listener.cellExcavated(cell, dir);
		}
	}

	private void notifyCellEmptied(Cell cell) {
		for (int i = 0, size = worldUpdateListeners.size(); i < size; i++) {
			WorldUpdateListener listener = worldUpdateListeners.get(i);
			listener.cellEmptied(cell);
		}
	}

	/** Excavation in [0...1], doesn't matter which is the starting edge. */
	@Override
	public void excavateCell(Cell cell, Dir dir, float excavation) {
		// Records digging into a cell from one side. Resting bags above may be told to recheck
		// their support. The edge on that side is removed, and once the two opposite excavations
		// together reach 1 the cell becomes empty; otherwise listeners receive an excavated
		// notification.
		assert !cell.isEmpty();
		assert cell.isValidExcavation(excavation);
		assert cell.excavation[dir.index] <= excavation;

		// 1. Resting bags in the cell above get a cell center message.
		if (cell.isFilled() && cell.y > 0) {
			// The cell above is taken from the cell's coordinates, so a cell in row 0 has none.
			Cell aboveCell = cell.world.getCell(cell.x, cell.y - 1);
			if (!aboveCell.units.isEmpty()) {
				// Bags that are neither falling nor moving get a CellCenterMessage, so their
				// handler can check support as the cell below is dug.
				for (int i = aboveCell.units.size() - 1; i >= 0; i--) {
					Unit unit = aboveCell.units.get(i);
					if (DiggerUnitHelper.isBag(unit) && !unit.get(Bag.class).falling) {
						if (unit.get(Move.class).dir == null) {
							CellCenterMessage msg = unit.createMessage(CellCenterMessage.class);
							msg.cell = aboveCell;
							unit.postMessage(msg);
						}
					}
				}
			}
		}

		// 2. Destroy edge
		if (cell.isEdgeAt(dir)) {
			// The first dig into a cell opens its wall on that side at once.
			destroyCellEdge(cell, dir);
		}

		// 2. Update data the on destination cell
		cell.excavation[dir.index] = excavation;
		// The empty marker is cleared to null while the cell is partly dug; emptyCellInternal sets
		// it to true.
		if (cell.empty != null) {
			cell.empty = null;
		}
		cell.getContentRect(cell.contentRect);

		// 3. If excavation is less than half - destroy the edge if still present
		if (excavation < 0.5f) {
			// Runs after the destroy step above, so it acts only if an edge was still present on
			// that side after it.
			if (cell.isEdgeAt(dir)) {
				destroyCellEdge(cell, dir);
			}
		}

		// Opposite sides add up: 0.6 dug from one side plus 0.45 from the other gives 1.05, so the
		// cell empties, and the edge on the opposite side goes with it.
		if (cell.getExcavation(dir.inverse()) + excavation >= 1) {
			// Excavations from both sides cover the whole cell
			emptyCellInternal(cell, dir.inverse());
		} else {
			notifyCellExcavated(cell, dir);
		}
	}

	/**
	 * Empties a cell outright with no side, so no extra edge is destroyed.
	 */
	@Override
	public void emptyCell(Cell cell) {
		emptyCellInternal(cell, null);
	}

	/**
	 * A unit digs the cell it belongs to and, when its bounds reach into a second cell, that one
	 * too; the same cell is never dug twice.
	 */
	@Override
	public void excavateCells(Bounds bounds) {
		Cell primaryCell = bounds.cell;

		// Excavate primary cell
		excavateCellByBounds(primaryCell, bounds);

		// Excavate secondary cell
		Cell secondaryCell = DiggerUnitHelper.getSecondaryCell(bounds);
		if (secondaryCell != null && primaryCell != secondaryCell) {
			excavateCellByBounds(secondaryCell, bounds);
		}
	}

	/**
	 * Derives excavation depths from how far the bounds reach into a non-empty cell. For each
	 * allowed direction it measures the distance between the cell's far edge and the unit's near
	 * edge. Negative values are flipped, and only depths that isValidExcavation accepts are
	 * applied.
	 */
	private void excavateCellByBounds(Cell cell, Bounds bounds) {
		if (!cell.isEmpty()) {
			boolean moveYCentered = bounds.isCenteredByY();
			boolean moveXCentered = bounds.isCenteredByX();
			// A unit centered on both axes digs in every direction; centered on one axis, that
			// axis's directions are skipped.
			if (moveYCentered && moveXCentered) {
				moveXCentered = moveYCentered = false;
			}

			// Each direction rechecks emptiness, since an earlier direction may have emptied the
			// cell.
			for (Dir dir : Dir.values()) {
				if (!moveYCentered || !dir.isVert()) {
					if (!moveXCentered || !dir.isHorz()) {
						if (!cell.isEmpty()) {
							// Measured against the opposite side of the cell and recorded on that
							// side: a cell edge at 5.0 and a bounds edge at 4.7 give 0.3.
							float excavation = cell.getEdgePosition(dir.inverse()) - bounds.getEdgePosition(dir);
							if (excavation < 0) {
								// Invert not normalized excavation value
								excavation *= -1;
							}
							if (cell.isValidExcavation(excavation)) {
								excavateCell(cell, dir.inverse(), excavation);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Marks a cell fully dug: excavations reset to zero, the content rectangle is refreshed and
	 * listeners are told. Any edge still standing on the given side is then destroyed, and the
	 * open-sibling links are updated recursively.
	 */
	private void emptyCellInternal(Cell cell, Dir dir) {
		assert !cell.isEmpty();

		// Clear excavations
		Arrays.fill(cell.excavation, 0f);
		// Excavations are zeroed first, so an emptied cell carries no partial state.
		cell.empty = true;
		cell.getContentRect(cell.contentRect);

		notifyCellEmptied(cell);

		// A null dir, as from emptyCell, leaves edges as they are.
		if (dir != null && cell.isEdgeAt(dir)) {
			// Destroy last edge
			destroyCellEdge(cell, dir);
		}

		// Update sibling opened cells list for every sibling direction
		updateOpenSiblings(cell, true);
	}

	/** Update sibling open cells array for the given cell and, if requested, for its open siblings. */
	private void updateOpenSiblings(Cell cell, boolean childrenUpdate) {
		// Only empty cells get links. For each direction whose neighbour is also empty and not
		// walled off, the neighbour is stored in openSiblings. With childrenUpdate set, that
		// neighbour also links back, one level deep.
		if (cell.isEmpty()) {
			// Update sibling open cells array and furcation flag
			for (int i = Dir.length() - 1; i >= 0; i--) {
				Dir dir = Dir.valueOf(i);
				Cell sibling = cell.findSiblingCell(dir);
				if (sibling != null && sibling.isEmpty()) {
					// Sibling excavated
					if (!cell.isEdgeAt(dir)) {

						// Slots are only filled here, never cleared, and a filled slot stops the
						// recursion from repeating.
						if (cell.openSiblings[i] == null) { // may be already set through recursive call
							cell.openSiblings[i] = sibling;

							// Cell has only one null slot => furcation
							cell.furcation = LangHelper.countNulls(cell.openSiblings) <= 1;

							// The recursive call passes false, so the update stops one cell away.
							if (childrenUpdate) {
								updateOpenSiblings(sibling, false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the world's text dump, for debugging; it needs a loaded world.
	 */
	public void writeWorldState(Writer out) throws IOException {
		out.write(world.prettyPrint());
	}

	// PATH FINDER /////////////////////////////////////////////////////////////

	final WorldPathFinder pathFinder = new WorldPathFinder();

	/**
	 * Delegates to WorldPathFinder, which fills the given path list.
	 */
	@Override
	public boolean findPath(Cell sourceCell, Cell targetCell, Cell excludeCell, boolean canDig, List<Cell> path) {
		return pathFinder.findPath(sourceCell, targetCell, excludeCell, canDig, path);
	}

	// MOBS ////////////////////////////////////////////////////////////////////

    final Callable.CP<MobType> addMobCallable = new Callable.CP() {
		// Runs the delayed monster creation. The value is the MobType chosen in spawnMobIfNeeded.
		@Override
		public void call(Object value) {
            spawnMob((MobType) value);
		}

        // Does nothing if the digger died during the delay. Otherwise it places the monster at the
        // spawn cell and counts it. It then schedules either the cherry, once the last monster is
        // generated, or the next spawn attempt.
        public void spawnMob(MobType type) {
			if (diggerUnit != null) {
				Unit unit = addUnit(type.id,
						world.getCell(monsterSpawnPos.x, monsterSpawnPos.y));
				// Debug option: each new monster is sent a mutate-to-hobbin message after a delay
				// of 2.
				if (diggerDebugSettings.mobGenerateAngry) {
					unit.scheduleMessage(MutateToHobbinMessage.class, 2);
				}

				// Counted at creation, not at announcement, so a cancelled spawn is never counted.
				world.mobCountGenerated++;

				if (world.mobCountGenerated == world.info.mobCountTotal) {
					if (!world.diggerCollectedCherry) {
						// The task is kept so a digger death can cancel the cherry; a cherry
						// already collected in this world prevents scheduling.
						cherryCreateTask = unitManager.scheduleAfter(helper.cherryCreateRunnable,
								getFormulaValue(modelSettings.worldCherryRespawnDelayFormula));
					}
				} else {
					// Uses the formula value cached at load, which matches world.mobRespawnDelay.
					unitManager.scheduleAfter(helper.monsterCreateRunnable,
                            getFormulaValue(modelSettings.mobRespawnDelayFormula));
				}
			}
		}
	};

    // PAUSE ///////////////////////////////////////////////////////////////////

	@Override
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Flips the pause state and tells listeners whether to show the pause popup.
	 */
	@Override
	public void togglePaused(boolean showPausePopup) {
        // The flag is read by updateWorld on the next frame; pausing also sends the digger a
        // MoveMessage.
        paused = !paused;
		fireEvent(EVENT_PAUSE_TOGGLED, new Boolean(showPausePopup));

        if (paused) {
			// Stop digger animation
			Unit diggerUnit = getDiggerUnit();
			if (diggerUnit != null) {
				diggerUnit.postMessage(MoveMessage.class);
			}
		}
	}

	// COLLISIONS //////////////////////////////////////////////////////////////

	final Callable.CP<Unit> collisionCheckCallable = new Callable.CP() {

		// Scratch rectangle and neighbour array are reused for every check, so checks must not run
		// concurrently or nest.
		final Rectangle rect = new Rectangle();
		// One slot for the unit's own cell plus one per direction.
		final Cell[] cells = new Cell[Dir.length() + 1];

		// Scheduled per unit by initBounds; the value is the unit to check.
		@Override
		public void call(Object value) {
			checkCollisions((Unit) value);
		}

		// Checks a unit against undug cell content around it, then against nearby units. getRef is
		// compared after every delivery: a changed ref means the unit was destroyed or replaced
		// during handling, and checking stops.
		public void checkCollisions(Unit unit) {
			assert unit.managed();
			int ref = unit.getRef();

            Bounds bounds = unit.get(Bounds.class);

			// First check with excavations
			if (!bounds.ephemeral && unit.containsHandler(UnitCollisionMessage.class)) {
				// Excavation collisions matter only for non-ephemeral units with a collision
				// handler; they are tested against the content rectangles of the own and
				// neighbouring cells.
				fillNeighbourCells(bounds.cell);
				for (Cell cell : cells) {
					if (cell != null) {
						if (!cell.isEmpty()) {
							bounds.getRect(rect);
							// One message is sent per overlapping undug cell, so a unit
							// overlapping two cells hears twice.
							if (GdxHelper.hasUnion(cell.contentRect, rect)) {
								UnitCollisionMessage collisionMsg = unit.createMessage(UnitCollisionMessage.class);
								collisionMsg.bounds = bounds;
								unit.sendMessage(collisionMsg);

								// Stops once the unit has been destroyed by its own handler.
								if (ref != unit.getRef()) {
									return;
								}
							}
						}
					}
				}
			}

			// Candidates come from the own and quadrant-neighbour cells; the shared list is
			// cleared on every exit path.
			getCollisionCheckList(unit, bounds, collisionUnits);
			if (!collisionUnits.isEmpty()) {
				// Iterates backwards over the candidate snapshot, so handlers changing cell lists
				// cannot shift the remaining entries.
				for (int i = collisionUnits.size() - 1; i >= 0; i--) {
					Unit collisionUnit = collisionUnits.get(i);
					Bounds collisionBounds = collisionUnit.get(Bounds.class);
					// Bounds intersection is tested first; registerCollision applies a stricter
					// test for digger and monster pairs.
					if (bounds.intersects(collisionBounds)) {
						registerCollision(
								// this with 'a' suffix
								unit, bounds, unit.getComponent(Move.class),
								// collision unit with 'b' suffix
								collisionUnit, collisionBounds, collisionUnit.getComponent(Move.class),
								// holder
								collisionRigid);
						// The list is cleared before returning early, because
						// getCollisionCheckList asserts an empty list.
						if (ref != unit.getRef()) {
							collisionUnits.clear();
							return;
						}
					}
				}
				collisionUnits.clear();
			}
		}

		// Slot 0 holds the cell itself and the other slots its neighbours in Dir order; a missing
		// neighbour at the border leaves null, which the caller skips.
		private void fillNeighbourCells(Cell cell) {
			cells[0] = cell;
			for (int i = 0; i < Dir.length(); i++) {
				cells[i + 1] = cell.findSiblingCell(Dir.valueOf(i));
			}
		}
	};
	/**
	 * Shared buffers for one collision at a time: candidates, the rigid flag, and the messages
	 * each side queues for later delivery.
	 */
	final ArrayList<Unit> collisionUnits = new ArrayList<Unit>(8);
	final Holder<Boolean> collisionRigid = new Holder.Impl<Boolean>(false);
	final List<UnitMessage> messagesA = new ArrayList<UnitMessage>(2);
	final List<UnitMessage> messagesB = new ArrayList<UnitMessage>(2);

	/**
	 * Fills an empty list with every unit in the unit's cell except itself, then with all units in
	 * the cells given by Quadrant. The unit can appear only in its own cell, so it is never added
	 * twice.
	 */
	@Override
	public void getCollisionCheckList(Unit unit, Bounds bounds, List<Unit> list) {
		assert list.isEmpty();

		// Add units from the given cell
		int units = bounds.cell.units.size();
		// The size is read once, so the loop assumes the cell list does not change while it is
		// copied.
		for (int i = 0; i < units; i++) {
			Unit siblUnit = bounds.cell.units.get(i);
			if (unit != siblUnit) {
				list.add(siblUnit);
			}
		}
		// Add units from quadrant neighbour cells
		for (Quadrant quadrant : Quadrant.values()) {
			// Quadrant neighbours may be missing at the border and are then skipped.
			Cell sibl = bounds.cell.findSiblingCell(quadrant);
			if (sibl != null) {
				if (!sibl.units.isEmpty()) {
					list.addAll(sibl.units);
				}
			}
		}

	}

	/**
	 * Delivers a collision to both units and then the messages each side queued. Queued messages
	 * stop for a unit as soon as its ref changes, meaning an earlier message destroyed it.
	 */
	@Override
	public void registerCollision(
            Unit unitA, Bounds boundsA, Move moveA,
			Unit unitB, Bounds boundsB, Move moveB,
			Holder<Boolean> rigid) {
		assert unitA.managed();
		assert unitB.managed();

		// The shared rigid holder is reset for each pair, so the result from one pair does not
		// leak into the next.
		rigid.setValue(false);

		// Message denial is switched on and off through assert, so with assertions disabled
		// handlers are not checked.
		assert setDenyMessages(unitA, true);
		assert setDenyMessages(unitB, true);

		// Monster and digger collide only if they overlap inside a circle
		boolean makeCollision = true;
		// Digger and monster pairs collide only when their bounds overlap within a circle scaled
		// by 0.9, so touching box corners do not count.
		if (DiggerUnitHelper.isMonster(unitA) && DiggerUnitHelper.isDigger(unitB) ||
			DiggerUnitHelper.isMonster(unitB) && DiggerUnitHelper.isDigger(unitA)) {
            makeCollision = boundsA.intersectsInsideCircle(boundsB, 0.9f);
		}

		// Each side gets its own message, in which its own and the other side's message lists are
		// swapped, so each handler can queue messages for either unit.
		if (makeCollision) {
			sendCollisionMessage(
                    unitA, boundsA, moveA, messagesA,
					unitB, boundsB, moveB, messagesB,
					rigid);
			sendCollisionMessage(
					unitB, boundsB, moveB, messagesB,
					unitA, boundsA, moveA, messagesA,
					rigid);
		}

		assert setDenyMessages(unitA, false);
		assert setDenyMessages(unitB, false);

		// unit A
		assert unitA.managed();
		assert unitB.managed();
		int unitARef = unitA.getRef();
		int unitBRef = unitB.getRef();

		// Delivery happens after both handlers finish and denial ends, so queued messages see the
		// full outcome.
		if (!messagesA.isEmpty()) {
			// The loop stops at the first ref change, since later messages would target a recycled
			// unit.
			for (int i = 0; unitARef == unitA.getRef() && i < messagesA.size(); i++) {
				unitA.sendMessage(messagesA.get(i));
			}
			messagesA.clear();
		}

		// Unit B's queue is delivered even if unit A was destroyed.
		if (!messagesB.isEmpty()) {
			for (int i = 0; unitBRef == unitB.getRef() && i < messagesB.size(); i++) {
				unitB.sendMessage(messagesB.get(i));
			}
			messagesB.clear();
		}
	}

	/**
	 * Sends the collision to unitA only if it handles collisions; the message carries both sides'
	 * bounds, move and message lists and the shared rigid holder.
	 */
	private boolean sendCollisionMessage(Unit unitA, Bounds boundsA, Move moveA,
			List<UnitMessage> messagesA, Unit unitB, Bounds boundsB, Move moveB,
			List<UnitMessage> messagesB, Holder<Boolean> rigid) {
		if (unitA.containsHandler(UnitCollisionMessage.class)) {
			UnitCollisionMessage msg = unitA.createMessage(UnitCollisionMessage.class);

			msg.bounds = boundsA;
			msg.move = moveA;
			msg.messages = messagesA;

			msg.otherUnit = unitB;
			msg.otherBounds = boundsB;
			msg.otherMove = moveB;
			msg.rigid = rigid;
			msg.otherMessages = messagesB;

			unitA.sendMessage(msg);
			return true;
		}
		return false;
    }

	/**
	 * Always returns true so it can be used inside assert.
	 */
	private boolean setDenyMessages(Unit unitA, boolean deny) {
		if (deny) {
			unitA.addMessageListener(DENY_MESSAGES_LISTENER);
		} else {
			unitA.removeMessageListener(DENY_MESSAGES_LISTENER);
		}
		return true;
	}

	@Override
	public int getWorldCount() {
		return worldsInfo.worlds.size();
	}

	/**
	 * Builds the world label from the play mode code, a 1-based location number and a 1-based
	 * level number. For example, location index 0 and arcade level index 2 give the code followed
	 * by " 1-3". Survival uses survivalLevel + 1, and bonus worlds replace everything with "Bonus
	 * level".
	 */
	@Override
	public String getWorldCode() {
		LevelApi levelApi = apiHolder.getLevelApi();
		StringBuilder res = new StringBuilder();
		res.append(levelApi.getPlayMode().code);
		res.append(' ');

		// Reads the current world, so it needs a loaded world.
		res.append(world.level.location.locationInfo.index + 1);
		res.append('-');
		if (levelApi.getPlayMode() == PlayMode.ARCADE) {
			res.append(world.level.index + 1);
		} else if (levelApi.getPlayMode() == PlayMode.SURVIVAL) {
			if (world.bonusMode != null) {
				res.setLength(0);
				res.append("Bonus level");
			} else {
				res.append(world.level.location.survivalLevel + 1);
			}
		}

		return res.toString();
	}

	/**
	 * Builds a separate world without units, only to compute its maximum score; the current world
	 * is untouched.
	 */
	@Override
	public int getWorldMaxScore(int index) {
		WorldInfo worldInfo = worldsInfo.worlds.get(index);
		World maxScoreWorld = worldFactory.createBean(worldInfo);
		maxScoreWorld.level = apiHolder.getLevelApi().getLevel(index);
		initWorld(maxScoreWorld);
		return calculateMaxScore(maxScoreWorld);
	}

	/**
	 * Estimates the highest score a world allows. It adds the cherry for levels after the first,
	 * anger-mode kill bonuses, kill points for every monster, points for every collectable in the
	 * initial map, and combo bonuses, minus a fixed amount.
	 */
	protected int calculateMaxScore(World world) {
		// Cherry points are counted only for 2..n levels, not including first
		int res = 0;
		// Level index 0 gets no cherry points, matching the arcade override that spawns no
		// monsters on that level.
		if (world.level.index > 0) {
			res += modelSettings.playerPointsCherry;
		}
		// Equal to playerPointsMobKillCherry times (2^n - 1), with n as mobCountOnScreen. This is
		// the sum of the anger payouts 1, 2, 4… for n kills; for example, n = 2 gives 3 times the
		// cherry-kill points.
		int bonus = (int) (-modelSettings.playerPointsMobKillCherry * (1 - Math.pow(2, world.info.mobCountOnScreen)));
		res += bonus;

		// points for killing monster
		res += world.info.mobCountTotal * modelSettings.playerPointsMobKill;

		// points for all collectables
		for (int i = world.length - 1; i >= 0; i--) {
			// Only the initial map content counts, priced with the same settings the pickup
			// listener uses.
			if (world.cells[i].initialContent != null) {
				switch (world.cells[i].initialContent) {
				case BAG_IMMATERIALITY:
					res += modelSettings.playerPointsImmateriality;
					break;
				case BAG_BOOST:
					res += modelSettings.playerPointsBoost;
					break;
				case BAG_LIFE:
					res += modelSettings.playerPointsLife;
					break;
				case BAG_CHARGE:
					res += modelSettings.playerPointsCharge;
					break;
				case BAG_GOLD:
					res += modelSettings.playerPointsGold;
					break;
				case EMERALD:
					res += modelSettings.playerPointsEmerald;
					break;
				}
			}
		}

		// The number of eight-emerald combos the world allows is multiplied by the combo bonus.
		res += emeraldComboCalculator.calculate(world) * modelSettings.playerPointsEmeraldCombo8;

		res -= 275;

		return res;
	}

	// UPGRADE /////////////////////////////////////////////////////////////////

	void applyBullet() {
		// Gives the digger's shooter the bullet chosen in the power-up API; it needs a live
		// digger.
		assert world != null;
		assert diggerUnit != null;

		Unit diggerUnit = getDiggerUnit();
		Shooter shooter = diggerUnit.get(Shooter.class);
		shooter.bulletInfo = apiHolder.getPowerUpApi().getBullet();
	}

	/**
	 * Multiplies the digger's speed, dig speed, anger duration or reload time by each selected
	 * power-up's increase; for example, speed 4 with increase 1.5 becomes 6. It runs on each new
	 * digger, so values do not compound across lives.
	 */
	void applyPowerUps() {
		List<PowerUpInfo> powerUps = apiHolder.getPowerUpApi().getPowerUps();
		if (powerUps != null) {
			Unit diggerUnit = getDiggerUnit();
			for (PowerUpInfo powerUp : powerUps) {
				switch (powerUp.type) {
				case BOOST:
					Move move = diggerUnit.get(Move.class);
					move.speed *= powerUp.increase;
					move.digSpeed *= powerUp.increase;
					break;
				case CHERRY:
					Digger digger = diggerUnit.get(Digger.class);
					digger.angerDuration *= powerUp.increase;
					break;
				case RELOAD:
					Shooter shooter = diggerUnit.get(Shooter.class);
					shooter.ammoReloadingTime *= powerUp.increase;
					break;
				}
			}
		}
	}

	/**
	 * Each wits upgrade level turns one remaining gold bag into a random power-up bag and notifies
	 * its view; once no gold bags remain, the rest of the levels have no effect.
	 */
	void applyWitsUpgrade() {
		// For every wits upgrade level a random gold bag is turned into a random power-up
		ArrayList<Unit> goldBags = new ArrayList<Unit>();
		for (Unit bagUnit : unitManager.getUnits(Bag.class)) {
			if (bagUnit.get(Bag.class).gold) {
				goldBags.add(bagUnit);
			}
		}
		// The list is shuffled before random picks, so the choice of bags is random.
		Collections.shuffle(goldBags);

		// The level equals the number of bags converted, up to the number of gold bags.
		int witsLevel = apiHolder.getUpgradeApi().getUpgrade(UpgradeType.WITS).level;
		for (int i = 0; i < witsLevel; i++) {
			if (!goldBags.isEmpty()) {
				// Called with true as its second argument; the following assert requires the
				// picked bag to hold gold.
				Unit bagUnit = LangHelper.randomValue(goldBags, true);
				Bag bag = bagUnit.get(Bag.class);
				assert bag.gold;
				bag.gold = false;
				bag.powerUpType = PowerUpType.randomPowerUp();
				// Invalidate bag view and draw power-up or invalidate bag
				bagUnit.fireNotificationEvent(DN.BAG_CONTENT_CHANGED);
			}
		}
	}

	// CELL SEARCH /////////////////////////////////////////////////////////////

	@Override
	public boolean isDiggerOnSightLine(Unit unit) {

		// True only when the unit faces the digger along a straight line, the digger is centered
		// on that line's axis, and every cell from the unit up to the digger's cell is dug.
		Unit diggerUnit = getDiggerUnit();
		if (diggerUnit != null) {
			Bounds diggerBounds = diggerUnit.get(Bounds.class);
            Bounds bounds = unit.get(Bounds.class);

            Dir dirTo = bounds.cell.getDirTo(diggerBounds.cell);
			Orientation orientation = unit.get(Orientation.class);
			// getDirTo is null when no single direction leads from the unit's cell to the digger's
			// cell; the unit must also face that direction.
			if (dirTo != null && dirTo == orientation.dir) {
				// The digger must sit centered across the line, so one partly in a side tunnel
				// does not count.
				if (diggerBounds.isCentered(dirTo.isVert(), dirTo.isHorz())) {
					return isLineClear(bounds.cell, diggerBounds.cell, dirTo);
				}
			}
		}
		return false;
	}

	/** Returns true if there aren't any excavations from the unit to digger. */
	private boolean isLineClear(Cell unitCell, Cell diggerCell, Dir dir) {
		// Walks from the unit's cell toward the digger and needs every cell on the way, including
		// the unit's own, to be empty. The digger's own cell is not checked. The walk relies on
		// dir leading to the digger cell.
		Cell cell = unitCell;
		while (cell != diggerCell) {
			if (!cell.isEmpty()) {
				return false;
			}
			cell = cell.findSiblingCell(dir);
		}
		return true;
	}

	@Override
	public Cell findDiggerClosestFurcationCell() {
		return diggerUnit != null ? findFurcationCell(diggerUnit.get(Bounds.class).cell) : null;
	}

	/** Returns the furcation cell closest to the source cell, including the source cell. */
	private Cell findFurcationCell(Cell sourceCell) {
		// Returns the source cell itself if it is a furcation; otherwise it searches outward with
		// a pooled radial iterator and returns the first furcation found, or null.
		if (sourceCell.furcation) {
			return sourceCell;
		} else {
			Cell result = null;
			Cell.CellRadialIterable iterable = createRadialIterable(sourceCell);
			for (Cell mCell : iterable) {
				if (mCell.furcation) {
					result = mCell;
					break;
				}
			}
			// The iterator goes back to the pool whether or not a cell was found.
			getPoolManager().put(iterable);
			return result;
		}
	}

	/**
	 * Takes an iterator from the pool and starts it at the source cell; the caller must return it
	 * to the pool.
	 */
	private Cell.CellRadialIterable createRadialIterable(Cell sourceCell) {
		Cell.CellRadialIterable iterable = getPoolManager().get(Cell.CellRadialIterable.class);
		iterable.init(sourceCell);
		return iterable;
	}

	// COMMON //////////////////////////////////////////////////////////////////

	@Override
	public void updateBoundsCell(Unit unit, Bounds bounds, Cell cell) {
		// Moves a unit between cell lists and remembers the previous cell; a null cell only
		// detaches it, as happens when Bounds is removed.
		if (bounds.cell != null) {
			assert bounds.cell.units.contains(unit);
			bounds.cell.units.remove(unit);
		}

		// prevCell records the old cell even when the new one is null.
		bounds.prevCell = bounds.cell;
		bounds.cell = cell;

		if (cell != null) {
			assert !cell.units.contains(unit);
			cell.units.add(unit);
		}
	}

	/**
	 * Creates a unit at a cell. x and y are left at -1, so BoundsInitializer falls back to the
	 * cell's coordinates unless the cell contains that point.
	 */
	@Override
	public Unit addUnit(String unitId, Cell cell) {
		boundsInitializer.cell = cell;
		return unitManager.addUnit(unitId, boundsInitializer);
	}

	/**
	 * Creates a unit at exact coordinates inside the cell found for them, and passes the extra
	 * initializer to the unit manager.
	 */
	@Override
	public Unit addUnit(String unitId, float x, float y, Callable.CP<Unit> initializer) {
		// If the coordinates fall outside that cell, BoundsInitializer snaps to the cell's
		// coordinates.
		boundsInitializer.cell = world.getCell(x, y);
		boundsInitializer.x = x;
		boundsInitializer.y = y;
		return unitManager.addUnit(unitId, boundsInitializer, initializer);
	}

	/**
	 * Raises a monster's anger and mutates it into a hobbin when the counter crosses the
	 * threshold.
	 */
	@Override
	public void incrementAngerCounter(Unit unit, Mob mob, float incVal) {
		if (!mob.hobbin) {
			// Hobbins, teleporting bobbins and robbins that are starting up, running or recovering
			// gain no anger.
			if (!DiggerUnitHelper.isBobbin(unit) || unit.get(Teleportable.class).status != Teleportable.Status.TELEPORTING) {

				if (DiggerUnitHelper.isRobbin(unit)) {
                    Robbin robbin = unit.get(Robbin.class);
					if (robbin.status == Robbin.Status.RECOVERY || robbin.status == Robbin.Status.RUNNING
							|| robbin.status == Robbin.Status.STARTUP) {
						return;
					}
				}

				// Only the increment that crosses the threshold posts the mutation message. With
				// threshold 10, going from 9 to 11 mutates; a later step from 11 to 13 only fires
				// the counter notification.
				mob.angerCounter += incVal;
				if (mob.angerCounter >= mob.angerThreshold && mob.angerCounter - incVal < mob.angerThreshold) {
                    // scheduling mutation to hobbin
                    unit.postMessage(MutateToHobbinMessage.class);
                } else {
					// ... no transform, invalidate angry counter
                    unit.fireNotificationEvent(DN.MOB_ANGER_COUNTER_CHANGED);
				}
			}
		}
	}

	/**
	 * Applies wits, bullet and power-up choices once, when the player leaves the paused state.
	 */
	@Override
	public void startGame() {
		// When not paused nothing happens, so a second call does not apply the upgrades again.
		if (isPaused()) {
			togglePaused(false);
			applyWitsUpgrade();
			applyBullet();
			applyPowerUps();
			fireEvent(WorldApi.EVENT_GAME_STARTED);
		}
	}

	/**
	 * Brings the digger back. If no lives are left, this is the continue path: one life is
	 * granted, the failure flag is cleared and listeners are told. The new digger then gets the
	 * bullet and power-ups again, while wits changes to bags remain from the start.
	 */
	@Override
	public void rebirthDigger() {
		// Only zero lives takes this path; the scheduled rebirth after a normal death keeps the
		// remaining lives.
		if (apiHolder.getPlayerApi().getPlayer().lives.getValue() == 0) {
			apiHolder.getPlayerApi().addLives(1);
			world.failed = false;
			fireEvent(WorldApi.EVENT_REBIRTH_DIGGER);
		}
		spawnDigger();
		applyBullet();
		applyPowerUps();
	}

	@Override
	public RootInfo getRootInfo() {
		return rootInfo;
	}

	/**
	 * Declining a continue in survival resets the stored rebirth count, so a new run starts from
	 * zero.
	 */
	@Override
	public void declineContinueLevel() {
		if (apiHolder.getLevelApi().getPlayMode() == PlayMode.SURVIVAL) {
			apiHolder.getLevelApi().getLocation().survivalRebirthCount = 0;
		}
		fireEvent(WorldApi.EVENT_CONTINUE_LEVEL, false, apiHolder.getLevelApi().getPlayMode()
			       .name(), apiHolder.getWorldApi().getWorld() == null ? "unknown"
			       : apiHolder.getWorldApi().getWorld().level.index);
	}

	/**
	 * Reports acceptance with the play mode and level index, or "unknown" when no world is loaded;
	 * rebirthDigger does the actual revival.
	 */
	@Override
	public void acceptContinueLevel() {
		fireEvent(WorldApi.EVENT_CONTINUE_LEVEL, true, apiHolder.getLevelApi().getPlayMode()
			       .name(), apiHolder.getWorldApi().getWorld() == null ? "unknown"
			       : apiHolder.getWorldApi().getWorld().level.index);
	}

	/**
	 * Records the device id on connect and zero on disconnect; the two getters read this single
	 * value.
	 */
	@Override
	public void joystickConnection(boolean connected, int deviceId) {
		System.out.println("WorldApiImpl.joystickConnection(): " + connected + " model id " + deviceId);
        // A device id of 0 cannot be told apart from "no joystick".
        joystickConnected = !connected ? 0 : deviceId;
	}

	@Override
	public boolean isExternalJoystickConnected() {
		return joystickConnected != 0;
	}

	@Override
	public int getExternalJoystickId() {
		return joystickConnected;
	}

	/**
	 * Positions a new unit's Bounds and attaches the unit to its cell once it is registered. It
	 * then resets its fields to no cell and -1 coordinates, so each addUnit call starts from a
	 * clean state.
	 */
	public class BoundsInitializer implements Callable.CP<Unit> {

		Cell cell;
		/**
		 * -1 marks coordinates as unset.
		 */
		float x = -1, y = -1;

		@Override
		public void call(Unit unit) {
			if (unit.containsComponent(Bounds.class)) {
				// Coordinates outside the target cell, including the unset -1, are replaced by the
				// cell's own x and y.
				if (!cell.contains(x, y)) {
					x = cell.x;
					y = cell.y;
				}
				Bounds bounds = unit.get(Bounds.class);
				bounds.x = x;
				bounds.y = y;

				// Only already registered units are attached here; otherwise onUnitAdded attaches
				// them when the registry adds the unit.
				if (unitManager.units().contains(unit)) {
					initBounds(unit, bounds);
				}
			}
			// The reset also runs for units without Bounds, so nothing carries over to the next
			// unit.
			cell = null;
			x = -1;
			y = -1;
		}
	}
}
