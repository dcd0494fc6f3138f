/*
 * Tracks progress toward and unlocking of player awards, one `Award` per `AwardInfo` in the info
 * root. Persisted lock flags, new flags and counters are matched back to awards by array position.
 * It listens to events from the collection, player, upgrade, level and world APIs, and to unit
 * events from gold, monster and digger units entering the world's unit registry. Those events add
 * to or overwrite an award's counter, or unlock an award directly. Unlocking clears `isLocked`,
 * marks the award new, bumps the world's award tally and fires `EVENT_PREFIX_AWARD_GAINED`;
 * `saveData` writes the state back in the same positional layout.
 */
package com.cm.digger.api.awards;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.collections.CollectionApi;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.api.player.PlayerApi;
import com.cm.digger.api.upgrade.UpgradeApi;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.awards.Award;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.info.AwardInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.location.Location;
import com.cm.digger.model.persistence.PersistentAwards;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.events.ItemCollectedEvent;
import com.cm.digger.unit.events.PointsEvent;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.util.List;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.registry.Registry;

public class AwardApiImpl extends AbstractApi implements AwardApi, UnitEventListener, Registry.Listener<Unit> {

    /**
     * Has to be assigned before `init`, which reads sibling APIs through it.
     */
    public ApiHolder apiHolder;

    public InfoApi infoApi;
    public PreferencesApi preferencesApi;
    public CollectionApi collectionApi;
    public SystemApi systemApi;

    private Award[] awards;

    /**
     * Ref of the bag that made the last bag kill, or -1 if none; it lets `tactician` count kills
     * made by one single bag.
     */
    private int lastUsedMonsterKillerBagId = -1;
    private int lastUsedMonsterKillerNapalmId = -1;

    @Override
    public void init() {
        super.init();

        // These beans are fetched first because `loadAwards` uses `infoApi` and
        // `applyPersistedAwards` uses `preferencesApi`.
        infoApi = context.getBean(InfoApi.class);
        preferencesApi = context.getBean(PreferencesApi.class);
        collectionApi = apiHolder.getCollectionApi();
        collectionApi.addEventConsumer(this);
        systemApi = context.getBean(SystemApi.class);

        // Must run before `applyPersistedAwards`, which indexes into the array built here.
        loadAwards();

        applyPersistedAwards();

        // Subscriptions come last so no event can arrive before `awards` exists.
        apiHolder.getPlayerApi().addEventConsumer(this);
        apiHolder.getUpgradeApi().addEventConsumer(this);
        apiHolder.getLevelApi().addEventConsumer(this);

        WorldApi worldApi = apiHolder.getWorldApi();
        worldApi.addEventConsumer(this);
        // Registering on the unit registry lets `afterAdd` attach this object to each new gold,
        // monster or digger unit.
        worldApi.getUnitManager().units().addListener(this);
    }

    private void loadAwards() {
        List<AwardInfo> infos = infoApi.getInfo(RootInfo.class).awards;
        // The array keeps the info list's order, and that position is the key used by persistence.
        awards = new Award[infos.size()];
        for (int i = 0, n = infos.size(); i < n; i++) {
            AwardInfo awardInfo = infos.get(i);

            Award award = new Award();
            award.awardInfo = awardInfo;
            awards[i] = award;
        }
    }

    private void applyPersistedAwards() {
        try {
            PersistentAwards persistentAwards = preferencesApi.loadEntity(PersistentAwards.class);
            if (persistentAwards != null) {
                // Entries are matched by position, driven by the length of `currentValue`. If the
                // stored arrays do not line up with `awards`, the index exception is caught below
                // and the awards already applied stay as they are.
                for (int i = 0; i < persistentAwards.currentValue.length; i++) {
                    Award award = awards[i];
                    award.isLocked = persistentAwards.isLocked[i];
                    award.isNew = persistentAwards.isNew[i];
                    award.currentValue = persistentAwards.currentValue[i];
                }
            }
        } catch (Exception e) {
            log.warn("Failed to apply persisten awards", e);
        }
    }

    @Override
    public void destroy() {
        // Unregisters from the same sources `init` subscribed to, then destroys the parent last.
        WorldApi worldApi = apiHolder.getWorldApi();
        worldApi.getUnitManager().units().removeListener(this);

        apiHolder.getPlayerApi().removeEventConsumer(this);
        apiHolder.getUpgradeApi().removeEventConsumer(this);
        apiHolder.getLevelApi().removeEventConsumer(this);
        collectionApi.removeEventConsumer(this);
        worldApi.removeEventConsumer(this);

        super.destroy();
    }

    @Override
    public Award[] getAwards() {
        return awards;
    }

    @Override
    public Award getAward(Award.AwardType awardType) {
        // Linear search that returns the first award with the type. When none matches, the assert
        // only trips with assertions enabled; otherwise null is returned.
        for (Award award : awards) {
            if (award.awardInfo.type == awardType) {
                return award;
            }
        }
        assert false;
        return null;
    }

    @Override
    public int getNewAwardsCount() {
        int count = 0;
        for (Award award : awards) {
            if (award.isNew) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks awards in info order, so "first" means the lowest position; returns null when none is
     * new.
     */
    @Override
    public Award getFirstNewAward() {
        for (Award award : awards) {
            if (award.isNew) {
                return award;
            }
        }
        return null;
    }

    private void updateAwardValue(Award.AwardType awardType, int value, boolean addToPreviousValue) {
        Award award = getAward(awardType);
        // Counters either accumulate or are overwritten. For example, with `requiredValue` 10 and
        // `currentValue` 9, adding 1 gives 10, which is at least 10, so the award unlocks.
        if (addToPreviousValue) {
            award.currentValue += value;
        } else {
            award.currentValue = value;
        }
        if (award.currentValue >= award.awardInfo.requiredValue) {
            unlockAward(award);
        }
    }

    private void unlockAwardByType(Award.AwardType awardType) {
        unlockAward(getAward(awardType));
    }

    private void unlockAward(Award award) {
        // The `isLocked` check makes unlocking happen once: later updates that still meet the
        // threshold fire nothing and do not bump `world.awards` again.
        if (award.isLocked) {
            award.isLocked = false;
            award.isNew = true;
            World world = apiHolder.getWorldApi().getWorld();
            // The world tally is only bumped while a world exists; the award still unlocks without
            // one.
            if (world != null) {
                world.awards++;
            }
            fireEvent(EVENT_PREFIX_AWARD_GAINED, award.awardInfo.name);
        }
    }

    /**
     * Only these per-world counters and the two last-killer refs are cleared when a world is
     * destroyed. Counters such as `jeweller` or `exterminator` keep accumulating across worlds.
     */
    private void resetAwardCounters() {
        getAward(Award.AwardType.collector).currentValue = 0;
        getAward(Award.AwardType.ravenous).currentValue = 0;

        lastUsedMonsterKillerBagId = -1;
        getAward(Award.AwardType.tactician).currentValue = 0;
        lastUsedMonsterKillerNapalmId = -1;
        getAward(Award.AwardType.bombsAway).currentValue = 0;
    }

    @Override
    public void consumeEvent(IEvent event) {
        if (event.is(LevelApi.EVENT_ENTITY_UPDATED) && event.getArg(0) instanceof Location) {

            Location location = (Location) event.getArg(0);
            if (location.completed && apiHolder.getLevelApi().isAllLevelsInLocationCompleted(location)) {
                // Location indices 0, 1 and 2 map to the three digger awards; any other index
                // unlocks nothing.
                switch (location.locationInfo.index) {
                    case 0:
                        unlockAwardByType(Award.AwardType.apprenticeDigger);
                        break;
                    case 1:
                        unlockAwardByType(Award.AwardType.masterDigger);
                        break;
                    case 2:
                        unlockAwardByType(Award.AwardType.expertDigger);
                        break;
                }
            }

        } else if (event.is(LevelApi.EVENT_SURVIVAL_LEVEL_COMPLETE)) {
            // The value overwrites rather than adds, so each counter holds the location's current
            // `survivalLevel`. For example, a survivalLevel of 5 unlocks each of the three awards
            // whose `requiredValue` is 5 or less.
            int survivalLevels = apiHolder.getWorldApi().getWorld().level.location.survivalLevel;
            updateAwardValue(Award.AwardType.endurant, survivalLevels, false);
            updateAwardValue(Award.AwardType.tough, survivalLevels, false);
            updateAwardValue(Award.AwardType.dieHard, survivalLevels, false);

        } else if (event.is(LevelApi.EVENT_ARCADE_LEVEL_COMPLETE)) {
            updateAwardValue(Award.AwardType.constellation, 1, true);

        } else if (event.is(WorldApi.EVENT_COMBO_GAINED)) {
            // Combos only count while a world with a level is active.
            if (apiHolder.getWorldApi().getWorld() != null && apiHolder.getWorldApi().getWorld().level != null) {
                updateAwardValue(Award.AwardType.collector, 1, true);
            }

        } else if (event.is(UpgradeApi.EVENT_UPGRADE_BOUGHT)) {
            updateAwardValue(Award.AwardType.mechanic, 1, true);

        } else if (event.is(PlayerApi.EVENT_PLAYER_COINS_SPENT) && event.getArg(0) instanceof Integer) {
            // The spent amount is taken as an absolute value, so an argument of -50 or 50 both add
            // 50.
            updateAwardValue(Award.AwardType.bigSpender, Math.abs(Integer.parseInt(event.getArg(0).toString())), true);

        } else if (event.is(WorldApi.EVENT_WORLD_COMPLETED)) {
            Unit digger = apiHolder.getWorldApi().getDiggerUnit();
            // Unlocks when the world completes while the digger has a freeze speed modifier
            // applied.
            if (digger != null && digger.getComponent(Move.class).isSpeedModifierApplied(Move.SpeedModifierType.FREEZE)) {
                unlockAwardByType(Award.AwardType.coolAsAnIceCream);
            }

        }
        // Separate ifs: the constellation branch above takes the same event.
        if (event.is(LevelApi.EVENT_ARCADE_LEVEL_COMPLETE)) {
            if (apiHolder.getLevelApi().isAllLevelsInLocationCompletedBy(Level.Completion.EMERALDS)) {
                unlockAwardByType(Award.AwardType.glitter);
            }

        }
        // Because this if/else pairs with the arcade-complete check, the collection branch is only
        // tested for events that are not arcade completions.
        if (event.is(LevelApi.EVENT_ARCADE_LEVEL_COMPLETE)) {
            if (apiHolder.getLevelApi().isAllLevelsInLocationCompletedBy(Level.Completion.MONSTERS)) {
                unlockAwardByType(Award.AwardType.personal);
            }

        } else if (event.is(CollectionApi.EVENT_PREFIX_COLLECTION_ITEM_RECEIVED)) {
            unlockAwardByType(Award.AwardType.luckyFind);

            Collection[] collections = collectionApi.getCollections();

            boolean unlockNoviceArchaeologist = false;
            boolean unlockMasterArchaeologistAward = false;
            boolean unlockExpertArchaeologistAward = false;
            boolean leaveAtLeastOneEmptyCollection = false;
            // Each flag records whether any collection reaches that level. For example, levels 2,
            // 0, 1 unlock novice and master but not expert; `drJones` stays locked because one
            // collection is at level 0.
            for (Collection collection : collections) {
                if (!unlockNoviceArchaeologist && collection.level >= 1) {
                    unlockNoviceArchaeologist = true;
                }
                if (!unlockMasterArchaeologistAward && collection.level >= 2) {
                    unlockMasterArchaeologistAward = true;
                }
                if (!unlockExpertArchaeologistAward && collection.level >= 3) {
                    unlockExpertArchaeologistAward = true;
                }
                if (!leaveAtLeastOneEmptyCollection && collection.level == 0) {
                    leaveAtLeastOneEmptyCollection = true;
                }
            }

            if (unlockNoviceArchaeologist) {
                unlockAwardByType(Award.AwardType.noviceArchaeologist);
            }
            if (unlockMasterArchaeologistAward) {
                unlockAwardByType(Award.AwardType.masterArchaeologist);
            }
            if (unlockExpertArchaeologistAward) {
                unlockAwardByType(Award.AwardType.expertArchaeologist);
            }
            // `drJones` needs no collection at level 0; an empty collections array also satisfies
            // this.
            if (!leaveAtLeastOneEmptyCollection) {
                unlockAwardByType(Award.AwardType.drJones);
            }
        }

        // Independent of the chains above, so a world-destroyed event always resets the per-world
        // counters.
        if (event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
            resetAwardCounters();
        }
    }

    @Override
    public void unitEvent(Unit unit, UnitEvent event) {
        // `unit` is the unit that emitted the event; only gold, monster and digger units are
        // listened to, per `afterAdd`.
        if (event.is(ItemCollectedEvent.class)) {
            ItemCollectedEvent itemCollectedEvent = event.cast(ItemCollectedEvent.class);
            if (DiggerUnitHelper.isDigger(itemCollectedEvent.collectorUnit) && DiggerUnitHelper.isGold(itemCollectedEvent.itemUnit)) {
                updateAwardValue(Award.AwardType.jeweller, 1, true);
            }

        } else if (event.is(DestroyEvent.class)) {
            DestroyEvent destroyEvent = event.cast(DestroyEvent.class);
            // A kill counts only when both refs are set (above -1), the killer id is present, and
            // the destroyed unit is a monster.
            if (destroyEvent.unitRef > -1 && destroyEvent.otherUnitRef > -1 && destroyEvent.otherUnitId != null && DiggerUnitHelper.isMonster(unit)) {
                // Any killer other than the digger counts toward `exterminator`, including bags
                // and napalm.
                if (!"digger".equals(destroyEvent.otherUnitId)) {
                    updateAwardValue(Award.AwardType.exterminator, 1, true);
                }
                if ("digger".equals(destroyEvent.otherUnitId) && apiHolder.getWorldApi().getDiggerUnit().getComponent(Digger.class).angry) {
                    updateAwardValue(Award.AwardType.ravenous, 1, true);
                }
                if ("bag".equals(destroyEvent.otherUnitId)) {
                    Award award = getAward(Award.AwardType.tactician);
                    // The counter restarts whenever a different bag scores. For example, bag 7
                    // killing two monsters gives 2; bag 9 then resets it to 0 and adds 1.
                    if (lastUsedMonsterKillerBagId != destroyEvent.otherUnitRef) {
                        lastUsedMonsterKillerBagId = destroyEvent.otherUnitRef;
                        award.currentValue = 0;
                    }
                    updateAwardValue(Award.AwardType.tactician, 1, true);
                }
                // Both napalm ids share the `bombsAway` counter and the last-napalm ref.
                if ("napalm".equals(destroyEvent.otherUnitId) || "napalmGroup".equals(destroyEvent.otherUnitId)) {
                    Award award = getAward(Award.AwardType.bombsAway);
                    if (lastUsedMonsterKillerNapalmId != destroyEvent.otherUnitRef) {
                        lastUsedMonsterKillerNapalmId = destroyEvent.otherUnitRef;
                        award.currentValue = 0;
                    }
                    updateAwardValue(Award.AwardType.bombsAway, 1, true);
                }
            }
        } else if (event.is(PointsEvent.class) && DiggerUnitHelper.isDigger(unit)) {

            // Only in `BAG_DODGER` bonus mode does a digger points event overwrite `rainOfGems`
            // with the world's current score.
            if ((apiHolder.getWorldApi().getWorld().bonusMode != null) && (apiHolder.getWorldApi().getWorld().bonusMode.equals(BonusMode.BAG_DODGER))) {
                updateAwardValue(Award.AwardType.rainOfGems, apiHolder.getWorldApi().getWorld().score, false);
            }
        }
    }

    /**
     * Filters listener attachment, so events from other unit kinds never reach `unitEvent`.
     */
    @Override
    public void afterAdd(Registry<Unit> registry, Unit unit) {
        if (DiggerUnitHelper.isGold(unit) || DiggerUnitHelper.isMonster(unit) || DiggerUnitHelper.isDigger(unit)) {
            unit.addEventListener(this);
        }
    }

    /**
     * The remaining registry callbacks do nothing; listeners added in `afterAdd` are not detached
     * here.
     */
    @Override
    public void beforeRemove(Registry<Unit> registry, Unit element) {
    }

    @Override
    public void beforeAdd(Registry<Unit> registry, Unit element) {
    }

    @Override
    public void afterRemove(Registry<Unit> registry, Unit element) {
    }

    @Override
    public void saveData() {
        // Writes three parallel arrays in `awards` order, the same positional layout
        // `applyPersistedAwards` reads back.
        PersistentAwards persistentAwards = new PersistentAwards();
        persistentAwards.isLocked = new boolean[awards.length];
        persistentAwards.isNew = new boolean[awards.length];
        persistentAwards.currentValue = new int[awards.length];
        for (int i = 0; i < awards.length; i++) {
            Award award = awards[i];
            persistentAwards.isLocked[i] = award.isLocked;
            persistentAwards.isNew[i] = award.isNew;
            persistentAwards.currentValue[i] = award.currentValue;
        }
        preferencesApi.saveEntity(persistentAwards);
    }
}
