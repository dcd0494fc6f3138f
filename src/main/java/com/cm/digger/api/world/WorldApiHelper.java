/*
 * Keeps the world's units in order between game events, and warms up unit creation before play
 * starts. It does this by destroying groups of units (monsters, bullets, moving or falling bags,
 * power-ups with gold, emeralds), creating bags, monsters and a cherry, and removing units by id.
 * These actions are held as final Runnable and Callable fields, so the same instances can be
 * handed to schedulers again and again. Every action reads and changes shared state through the
 * api field: its unit manager, world, monster spawn position and cherry task. So api must be set
 * before any of them runs. preloadWorld is the warm-up step: it creates and drops each monster
 * type, attaches every handler class to a throwaway unit, and then fills the object pools from
 * ENTRIES.
 */
package com.cm.digger.api.world;

import static com.cm.digger.unit.util.DiggerUnitHelper.UNIT_ID_BOBBIN;
import static com.cm.digger.unit.util.DiggerUnitHelper.UNIT_ID_DOBBIN;
import static com.cm.digger.unit.util.DiggerUnitHelper.UNIT_ID_HOBBIN;
import static com.cm.digger.unit.util.DiggerUnitHelper.UNIT_ID_NOBBIN;
import static com.cm.digger.unit.util.DiggerUnitHelper.UNIT_ID_ROBBIN;
import static com.cm.digger.unit.util.DiggerUnitHelper.isEmerald;
import static com.cm.digger.unit.util.DiggerUnitHelper.isGold;
import static com.cm.digger.unit.util.DiggerUnitHelper.isPowerUp;
import static com.cm.digger.unit.util.DiggerUnitHelper.sendDestroy;
import static lorvario.context.IContext.EVENT_BEFORE_BEAN_CREATE;
import static lorvario.util.lang.pool.Pool.Entry.$;

import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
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
import com.cm.digger.unit.components.Hobbin;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Move.SpeedModifier;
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
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.events.ItemCollectedEvent;
import com.cm.digger.unit.events.MobIncomingMutationEvent;
import com.cm.digger.unit.events.MoveSpeedModifierExpirationEvent;
import com.cm.digger.unit.events.MoveSpeedModifierUpdateEvent;
import com.cm.digger.unit.events.PointsEvent;
import com.cm.digger.unit.events.ShooterChargedScoreChangedEvent;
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
import com.cm.digger.unit.handlers.bullet.BulletSeekerCellCenterHandler;
import com.cm.digger.unit.handlers.bullet.BulletSeekerUpdatePathHandler;
import com.cm.digger.unit.handlers.collision.BagCollisionHandler;
import com.cm.digger.unit.handlers.collision.BulletCollisionHandler;
import com.cm.digger.unit.handlers.collision.DiggerCollisionHandler;
import com.cm.digger.unit.handlers.collision.MobCollisionHandler;
import com.cm.digger.unit.handlers.collision.RobbinCollisionHandler;
import com.cm.digger.unit.handlers.digger.ApplyPowerUpDiggerHandler;
import com.cm.digger.unit.handlers.digger.SetAngryHandler;
import com.cm.digger.unit.handlers.mob.ApplyPowerUpMobHandler;
import com.cm.digger.unit.handlers.mob.CellCenterBobbinHandler;
import com.cm.digger.unit.handlers.mob.CellCenterDobbinHandler;
import com.cm.digger.unit.handlers.mob.CellCenterMobHandler;
import com.cm.digger.unit.handlers.mob.CellCenterRobbinHandler;
import com.cm.digger.unit.handlers.mob.MobUpdatePathHandler;
import com.cm.digger.unit.handlers.mob.MutateToHobbinHandler;
import com.cm.digger.unit.handlers.mob.RobbinAccelerateHandler;
import com.cm.digger.unit.messages.ApplyPowerUpMessage;
import com.cm.digger.unit.messages.BreakBagMessage;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.ChangeSpeedMessage;
import com.cm.digger.unit.messages.DestroyMessage;
import com.cm.digger.unit.messages.FreezeMessage;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.MutateToHobbinMessage;
import com.cm.digger.unit.messages.RobbinAccelerateMessage;
import com.cm.digger.unit.messages.SetAngryMessage;
import com.cm.digger.unit.messages.SetImmaterialMessage;
import com.cm.digger.unit.messages.SetPathMessage;
import com.cm.digger.unit.messages.ShootMessage;
import com.cm.digger.unit.messages.TeleportMessage;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.messages.UpdatePathMessage;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.pool.Pool.Entry;
import lorvario.util.lang.pool.PoolManager;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class WorldApiHelper {
  //@formatter:off
  static final Pool.Entry ENTRIES[] = {
      $(Bag.class, 5), 
      $(Bounds.class, 55), 
      $(Bullet.class, 1), 
      $(BulletAware.class, 6), 
      $(Digger.class, 2), 
      $(EmeraldCollector.class, 6), 
      $(Freezable.class, 5), 
      $(Gold.class, 1), 
      $(GoldCollector.class, 6), 
      $(Hobbin.class, 1), 
      $(Mob.class, 5), 
      $(SpeedModifier.class, 1), 
      $(Move.class, 10), 
      $(Napalm.class, 9), 
      $(NapalmAware.class, 6), 
      $(NapalmGroup.class, 1), 
      $(Nitrogen.class, 1), 
      $(Orientation.class, 10), 
      $(Path.class, 5), 
      $(PowerUp.class, 1), 
      $(PowerUpCollector.class, 6), 
      $(Robbin.class, 1), 
      $(Shooter.class, 2), 
      $(Teleportable.class, 1), 
      $(WorldComponent.class, 1), 
      $(MoveControllerInt.class, 1), 
      $(DestroyEvent.class, 1), 
      $(ItemCollectedEvent.class, 1), 
      $(MobIncomingMutationEvent.class, 1), 
      $(MoveSpeedModifierExpirationEvent.class, 1), 
      $(MoveSpeedModifierUpdateEvent.class, 1), 
      $(PointsEvent.class, 1), 
      $(ShooterChargedScoreChangedEvent.class, 1), 
      $(IncomingMobEvent.class, 1), 
      $(ApplyPowerUpMessage.class, 1), 
      $(BreakBagMessage.class, 1), 
      $(CellCenterMessage.class, 9), 
      $(ChangeSpeedMessage.class, 1), 
      $(DestroyMessage.class, 11), 
      $(FreezeMessage.class, 1), 
      $(MoveMessage.class, 2), 
      $(MutateToHobbinMessage.class, 1), 
      $(RobbinAccelerateMessage.class, 1), 
      $(SetAngryMessage.class, 1), 
      $(SetImmaterialMessage.class, 1), 
      $(SetPathMessage.class, 1), 
      $(ShootMessage.class, 1),
      $(TeleportMessage.class, 1),
      $(UnitCollisionMessage.class, 1), 
      $(UpdatePathMessage.class, 1)
  };
  
  /**
   * Lists the handler classes that preloadWorld attaches to a throwaway unit. The array is built
   * as a raw Class array and assigned to a generic element type, because Java cannot create
   * generic arrays directly. That is why the unchecked warning is suppressed.
   */
  @SuppressWarnings("unchecked")
  static final Class<? extends AbstractUnitMessageHandler> HANDLER_TYPES[] = new Class[] {
      ApplyPowerUpDiggerHandler.class, 
      ApplyPowerUpMobHandler.class, 
      BagCollisionHandler.class, 
      BreakBagHandler.class, 
      BulletDestroyHandler.class, 
      BulletSeekerCellCenterHandler.class, 
      BulletSeekerUpdatePathHandler.class,
      BulletCollisionHandler.class, 
      CellCenterBagHandler.class, 
      CellCenterBobbinHandler.class, 
      CellCenterDobbinHandler.class, 
      CellCenterMobHandler.class, 
      CellCenterNapalmGroupHandler.class, 
      CellCenterNitrogenHandler.class, 
      CellCenterPathHandler.class, 
      CellCenterRobbinHandler.class, 
      ChangeSpeedHandler.class, 
      DestroyHandler.class, 
      DiggerCollisionHandler.class, 
      FreezeHandler.class, 
      MobCollisionHandler.class, 
      MobUpdatePathHandler.class, 
      MoveHandler.class, 
      MutateToHobbinHandler.class, 
      RobbinAccelerateHandler.class, 
      RobbinCollisionHandler.class, 
      SetAngryHandler.class, 
      SetImmaterialHandler.class, 
      SetPathHandler.class, 
      ShootHandler.class,
      TeleportHandler.class
  };
  //@formatter:on
  
  WorldApiImpl api;
  /**
   * Receives the pools that preloadWorld fills from ENTRIES. Each entry pairs a component, event,
   * message or controller class with a count.
   */
  PoolManager poolManager;
  protected transient Log log = LogFactory.getLog(getClass());

  /**
   * Removes the units with the given id later, not now. It passes the shared callableRemoveUnits
   * and the id to the unit manager's scheduleAfter with a delay of 0.
   */
  public void scheduleRemoval(String id) {
    api.unitManager.scheduleAfter(callableRemoveUnits, id, 0);
  }

  /**
   * The id arrives as the call argument, not as captured state. So this one instance can serve any
   * number of pending removals, each with its own id.
   */
  final Callable.CP<String> callableRemoveUnits = new Callable.CP<String>() {
    @Override
    public void call(String id) {
      removeUnitsById(id);
    }

    public void removeUnitsById(String id) {
      api.unitManager.removeUnits(id);
    }
  };

  /**
   * Each of these Runnables only forwards to a method of this helper or of api. They are fields so
   * a caller can schedule the same object each time instead of making a new one.
   */
  final Runnable fallingBagsDestroyRunnable = new Runnable() {
    @Override
    public void run() {
      destroyFallingBags();
    }
  };

  final Runnable monstersDestroyRunnable = new Runnable() {
    @Override
    public void run() {
      destroyMonsters();
    }
  };

  final Runnable powerUpsDestroyRunnable = new Runnable() {
    @Override
    public void run() {
      destroyPowerUps();
    }
  };

  final Runnable emeraldsDestroyRunnable = new Runnable() {
    @Override
    public void run() {
      destroyEmeralds();
    }
  };

  final Runnable bulletsDestroyRunnable = new Runnable() {
    @Override
    public void run() {
      destroyBullets();
    }
  };

  final Runnable bagCreateRunnable = new Runnable() {
    @Override
    public void run() {
      api.createBag();
    }
  };

  final Runnable monsterCreateRunnable = new Runnable() {
    @Override
    public void run() {
      api.createMonster();
    }
  };

  /**
   * Adds a "cherry" unit at the monster spawn cell and then clears api.cherryCreateTask. It does
   * both only while the world is not finished. On a finished world it adds nothing and leaves the
   * task reference set.
   */
  final Runnable cherryCreateRunnable = new Runnable() {
    @Override
    public void run() {
      if (!api.world.isFinished()) {
        api.addUnit("cherry", api.world.getCell(api.monsterSpawnPos.x, api.monsterSpawnPos.y));
        // Clearing the reference after the unit is added marks the pending cherry task as used up.
        // Code that checks cherryCreateTask for null can then see that no cherry creation is still
        // waiting.
        api.cherryCreateTask = null;
      }
    }
  };

  /**
   * Walks the list from the last index down. If sending a destroy shrinks the same list, the
   * indices still to be visited stay valid.
   */
  void destroyMonsters() {
    List<Unit> units = api.unitManager.getUnits(Mob.class);
    for (int i = units.size() - 1; i >= 0; i--) {
      Unit unit = units.get(i);
      sendDestroy(unit);
    }
  }

  void destroyBullets() {
    List<Unit> units = api.unitManager.getUnits(Bullet.class);
    for (int i = units.size() - 1; i >= 0; i--) {
      Unit unit = units.get(i);
      // A bullet is skipped if the by-class list still holds it but it is no longer among the
      // manager's live units. That way no destroy message goes to a unit that has already left the
      // manager.
      if (api.unitManager.units().contains(unit)) {
        sendDestroy(unit);
      }
    }
  }

  /**
   * Destroys bags that are falling or jittering, and moving bags that have no ground under them or
   * under the cell they move into. Bags that are at rest are left alone.
   */
  void destroyFallingBags() {
    List<Unit> units = api.unitManager.getUnits(Bag.class);
    for (int i = units.size() - 1; i >= 0; i--) {
      Unit unit = units.get(i);
      Bag bag = unit.get(Bag.class);
      // The continue after destroying makes sure a falling or jittering bag gets exactly one
      // destroy message. Without it, the move checks below could send a second one.
      if (bag.falling || bag.jittering) {
        sendDestroy(unit);
        continue;
      }

      // a moving bag goes if there is no ground below it or below the cell it moves to
      Move move = unit.get(Move.class);
      // A null dir means the bag is not moving, so only bags with a direction are checked for
      // losing their support.
      if (move.dir != null) {
        Bounds bounds = unit.get(Bounds.class);
        Cell cell = bounds.cell.findSiblingCell(Dir.S);
        // Example: a bag moving E. If the cell south of the bag exists and is not filled, the bag
        // is destroyed. Otherwise the code looks at the cell east of it and then the cell south of
        // that one. A missing neighbour counts as support, so a bag at the map edge is kept.
        if (cell != null && !cell.isFilled())
          sendDestroy(unit);
        else {
          cell = bounds.cell.findSiblingCell(move.dir);
          if (cell != null) {
            cell = cell.findSiblingCell(Dir.S);
            if (cell != null && !cell.isFilled())
              sendDestroy(unit);
          }
        }
      }
    }
  }

  /**
   * Gold is destroyed together with power-ups, and both get the ground-collision reason. Listeners
   * can then treat them like bags that hit the ground.
   */
  void destroyPowerUps() {
    for (Unit unit : api.unitManager.units()) {
      if (isPowerUp(unit) || isGold(unit))
        sendDestroy(unit, DestroyMessage.Reason.DESTROYED_BY_COLLISION_WITH_GROUND);
    }
  }

  /**
   * Emeralds are destroyed with the other-unit reason, unlike power-ups and gold in
   * destroyPowerUps.
   */
  void destroyEmeralds() {
    for (Unit unit : api.unitManager.units()) {
      if (isEmerald(unit))
        sendDestroy(unit, DestroyMessage.Reason.DESTROYED_BY_OTHER_UNIT);
    }
  }

  /**
   * The world argument is used only to find the monster spawn cell, through api.monsterSpawnPos.
   */
  public void preloadWorld(World world) {
    Cell spawnCell = world.getCell(api.monsterSpawnPos.x, api.monsterSpawnPos.y);
    List<Unit> monsters = new ArrayList<Unit>();
    // Each of the five monster types is created once at the spawn cell and then removed again in
    // reverse order, so no monster stays in the world after preloading.
    monsters.add(api.addUnit(UNIT_ID_BOBBIN, spawnCell));
    monsters.add(api.addUnit(UNIT_ID_NOBBIN, spawnCell));
    monsters.add(api.addUnit(UNIT_ID_HOBBIN, spawnCell));
    monsters.add(api.addUnit(UNIT_ID_ROBBIN, spawnCell));
    monsters.add(api.addUnit(UNIT_ID_DOBBIN, spawnCell));

    for (int i = monsters.size() - 1; i >= 0; i--) {
      Unit monster = monsters.get(i);
      api.getUnitManager().removeUnit(monster);
    }

    // A handler is added only if the dummy does not already have one of that type, so handlers
    // from the dummy's own definition are never doubled. After the loop, the dummy holds at least
    // one handler of every type in HANDLER_TYPES.
    Unit dummy = api.unitManager.addUnit("dummy");
    for (Class<? extends AbstractUnitMessageHandler> t : HANDLER_TYPES) {
      if (!dummy.containsHandlerOfType((Class) t))
        dummy.addHandler(t);
    }
    dummy.removeComponent(Bounds.class);
    dummy.remove();

    // Pools are filled last, after the throwaway units are gone. The counts come straight from
    // ENTRIES: for example, 55 Bounds, 11 DestroyMessage and 9 CellCenterMessage.
    Entry.fillPools(poolManager, ENTRIES);
  }

  final IEventConsumer contextConsumer = new IEventConsumer() {
    @Override
    public void consumeEvent(IEvent event) {
      if (event.is(EVENT_BEFORE_BEAN_CREATE)) {

      }
    }
  };
}
