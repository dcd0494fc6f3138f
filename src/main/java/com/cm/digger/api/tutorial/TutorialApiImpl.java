/*
 * Drives the tutorial pages during play by watching world events, the unit registry, and per-unit
 * messages and events, then firing show-page events in arcade mode. When a world starts loading,
 * this registers itself as a unit registry listener. Each digger or monster added after that gets
 * a message listener, and each bullet gets an event listener. World completion or destruction
 * removes the registry listener. The navigation page shows once the game has started and the
 * digger exists, the shoot page when a charged digger has a clear straight line to a monster, and
 * the reload page when a digger bullet is destroyed.
 */
package com.cm.digger.api.tutorial;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.player.TutorialPage;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.PlayMode;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.common.gdx.unit.UnitMessage;
import lorvario.common.gdx.unit.UnitMessageListener;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.registry.Registry;

public class TutorialApiImpl extends AbstractApi implements TutorialApi, UnitEventListener,
        UnitMessageListener, Registry.Listener<Unit> {

    /**
     * The coordinate gap between digger and monster must exceed this; a gap of 4 leaves 3 cells
     * between them.
     */
    private static final int MIN_CELLS_BETWEEN_UNITS_TO_SHOOT = 3;

    public ApiHolder apiHolder;
    public PreferencesApi preferencesApi;

    // flags used to chain navigation tutorial with event(s)
    private boolean worldReady = false;

    /**
     * Set when the digger unit is added; both flags must be true, in either order, before the
     * navigation page fires.
     */
    private boolean diggerReady = false;

    /**
     * Guards against adding or removing the registry listener twice across world loads and
     * tutorial switching.
     */
    private boolean unitsListenerAdded = false;

    @Override
    public void init() {
        super.init();

        apiHolder.getWorldApi().addEventConsumer(this);

        preferencesApi = context.getBean(PreferencesApi.class);
    }

    @Override
    public void destroy() {
        super.destroy();

        apiHolder.getWorldApi().removeEventConsumer(this);
    }

    @Override
    public void consumeEvent(IEvent event) {

        // Ending the world drops the registry listener, so units of the next world are only
        // watched after its load starts.
        if (event.is(WorldApi.EVENT_WORLD_COMPLETED) || event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
            if (isTutorialOn() && unitsListenerAdded) {
                apiHolder.getWorldApi().getUnitManager().units().removeListener(this);
                unitsListenerAdded = false;
            }
        } else if (event.is(WorldApi.EVENT_WORLD_LOAD_STARTED)) {
            if (isTutorialOn() && !unitsListenerAdded) {
                apiHolder.getWorldApi().getUnitManager().units().addListener(this);
                unitsListenerAdded = true;
            }
        } else if (event.is(WorldApi.EVENT_GAME_STARTED)) {
            // Game start and digger arrival can come in either order, so each one sets its flag
            // and then asks showNavigationPageIfReady.
            worldReady = true;
            showNavigationPageIfReady();
        }

    }

    @Override
    public void afterAdd(Registry<Unit> registry, Unit unit) {

        if (DiggerUnitHelper.isDigger(unit)) {
            diggerReady = true;
            showNavigationPageIfReady();
        }

        // The digger and monsters send the cell-center messages used by the shoot check; bullets
        // send the destroy events used by the reload check.
        if (DiggerUnitHelper.isDigger(unit) || DiggerUnitHelper.isMonster(unit)) {
            unit.addMessageListener(this);
        }
        if (DiggerUnitHelper.isBullet(unit)) {
            unit.addEventListener(this);
        }
    }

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
    public void unitEvent(Unit unit, UnitEvent event) {
        // digger bullet destroyed -> show reload tutorial
        if (DiggerUnitHelper.isBullet(unit)) {
            if (event.is(DestroyEvent.class)) {
                if (isTutorialOn() && !isTutorialPageShown(TutorialPage.RELOAD)) {
                    Bullet bullet = unit.getComponent(Bullet.class);
                    if (bullet == null) {
                        return;
                    }
                    Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
                    // Only bullets whose shooter reference matches the current digger count;
                    // bullets from any other shooter are ignored.
                    if (diggerUnit != null && bullet.shooterRef == diggerUnit.getRef()) {
                        fireShowTutorialPage(TutorialPage.RELOAD, null);
                    }
                }
            }
        }
    }

    @Override
    public void unitMessageArrived(Unit unit, UnitMessage message) {
        // DIGGER OR MONSTER changed cell -> check if digger ready to shoot
        if (message.is(CellCenterMessage.class)) {
            // Every cell-center message re-runs this check until the shoot page is marked shown or
            // the tutorial is off.
            if (isTutorialOn() && !isTutorialPageShown(TutorialPage.SHOOT)) {
                Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
                if (diggerUnit != null) {
                    Bounds diggerBounds = diggerUnit.getComponent(Bounds.class);
                    if (diggerBounds == null) {
                        return;
                    }

                    Shooter shooter = diggerUnit.getComponent(Shooter.class);
                    if (shooter == null) {
                        return;
                    }
                    // There is nothing to suggest while the digger's shooter is uncharged.
                    if (!shooter.charged) {
                        return;
                    }
                    // Only the first monster lined up with enough gap is examined; the break below
                    // ends the loop whether or not its path is clear.
                    for (Unit monster : apiHolder.getWorldApi().getUnitManager().getUnits(Mob.class)) {
                        Bounds monsterBounds = monster.getComponent(Bounds.class);
                        if (monsterBounds == null) {
                            continue;
                        }
                        // on 1 line and more than 3 cells between digger and monster?
                        if (diggerBounds.x == monsterBounds.x && Math.abs(diggerBounds.y - monsterBounds.y) > MIN_CELLS_BETWEEN_UNITS_TO_SHOOT ||
                                diggerBounds.y == monsterBounds.y && Math.abs(diggerBounds.x - monsterBounds.x) > MIN_CELLS_BETWEEN_UNITS_TO_SHOOT) {
                            int fromCoord;
                            int toCoord;
                            Dir forwardDir, backDir;
                            boolean horizontalLine;
                            // Picks the axis that varies and the two directions whose edges would
                            // block a shot along it; e.g. a digger at (5,2) and a monster at (5,8)
                            // give a vertical span from 2 to 8 checked against N and S edges.
                            if (diggerBounds.x == monsterBounds.x) {
                                // vertical line
                                fromCoord = Math.min(Math.round(diggerBounds.y), Math.round(monsterBounds.y));
                                toCoord = Math.max(Math.round(diggerBounds.y), Math.round(monsterBounds.y));
                                forwardDir = Dir.N;
                                backDir = Dir.S;
                                horizontalLine = false;
                            } else {
                                // horizontal line
                                fromCoord = Math.min(Math.round(diggerBounds.x), Math.round(monsterBounds.x));
                                toCoord = Math.max(Math.round(diggerBounds.x), Math.round(monsterBounds.x));
                                forwardDir = Dir.E;
                                backDir = Dir.W;
                                horizontalLine = true;
                            }

                            boolean unpassableCellFound = false;

                            // Only cells strictly between the two units are tested; for the span 2
                            // to 8 that is rows 3 to 7.
                            for (int coord = fromCoord + 1; coord < toCoord; coord++) {
                                float x = horizontalLine ? coord : diggerBounds.x;
                                float y = horizontalLine ? diggerBounds.y : coord;
                                Cell cell = apiHolder.getWorldApi().getWorld().getCell(x, y);
                                // no dirt && no wall along direction -> OK
                                if (!cell.isEmpty() ||
                                        cell.isEdgeAt(forwardDir) || cell.isEdgeAt(backDir)) {
                                    unpassableCellFound = true;
                                    break;
                                }
                            }
                            if (!unpassableCellFound) {
                                // got uninterrupted line to monster -> show tip
                                fireShowTutorialPage(TutorialPage.SHOOT, monster);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    //
    // own methods
    //

    // show navigation tips once digger and world are ready and level started
    private void showNavigationPageIfReady() {
        // Clears both flags after firing, so the page needs a fresh game start and digger add to
        // fire again; if any condition fails, the flags stay set for a later call.
        if (worldReady && diggerReady && isTutorialOn() && !isTutorialPageShown(TutorialPage.NAVIGATION)) {
            fireShowTutorialPage(TutorialPage.NAVIGATION, null);
            diggerReady = false;
            worldReady = false;
        }
    }

    private void fireShowTutorialPage(TutorialPage type, Unit connectedUnit) {
        // Other play modes never get a show event, even though callers may already have reset
        // their readiness flags.
        if (!apiHolder.getLevelApi().getPlayMode().equals(PlayMode.ARCADE)) {
            return;
        }
        fireEvent(EVENT_PREFIX_SHOW_TUTORIAL_PAGE, type, connectedUnit);
    }

    @Override
    public void fireTutorialClosedEvent(TutorialPage type, Unit connectedUnit, Dir diggerShootDirection) {
        // Passes the page, the related unit and the chosen shoot direction to event consumers
        // without changing any stored flag.
        fireEvent(EVENT_PREFIX_CLOSED_TUTORIAL_PAGE, type, connectedUnit, diggerShootDirection);
    }

    @Override
    public boolean isTutorialOn() {
        // With no stored entry, the tutorial counts as on.
        return preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, ENTRY_KEY_TUTORIAL_ON, true).getValue();
    }

    @Override
    public void switchTutorialState(boolean isOn) {
        PreferencesApi.Entry tutorialOnEntry = preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, ENTRY_KEY_TUTORIAL_ON);
        preferencesApi.updateEntry(tutorialOnEntry, isOn ? true : false);

        // also means switching all tip into opposite show/reset state
        for (TutorialPage page : TutorialPage.values()) {
            String entryKey = getPageKey(page);
            PreferencesApi.Entry pageEntry = preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, entryKey);
            // Turning on stores false for every page, so none counts as shown; turning off stores
            // true, so all are treated as shown.
            preferencesApi.updateEntry(pageEntry, isOn ? false : true);
        }

        // switch tip id to 0, so tips get shown from the beginning
        PreferencesApi.Entry tipsIdEntry = preferencesApi.getEntry(PreferencesApi.Entry.Type.INTEGER, ENTRY_KEY_TIPS_ID, 0);
        if (isOn) {
            preferencesApi.updateEntry(tipsIdEntry, 0);
            // if tutorial switched from off -> add listener on
            if (!unitsListenerAdded) {
                apiHolder.getWorldApi().getUnitManager().units().addListener(this);
                unitsListenerAdded = true;
            }
        } else {
            // Turning off stores -1 as the tip index, while turning on restarts it at 0.
            preferencesApi.updateEntry(tipsIdEntry, -1);
        }
    }

    @Override
    public boolean isTutorialPageShown(TutorialPage type) {
        String entryKey = getPageKey(type);
        // A page with no stored entry counts as not shown.
        return preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, entryKey, false).getValue();
    }

    @Override
    public void markTutorialPageShown(TutorialPage type) {
        String entryKey = getPageKey(type);
        PreferencesApi.Entry page = preferencesApi.getEntry(PreferencesApi.Entry.Type.BOOLEAN, entryKey, false);
        // No method in this class calls this, so a page stays unshown, and keeps being offered,
        // until this is called.
        preferencesApi.updateEntry(page, true);
    }

    private String getPageKey(TutorialPage type) {
        String entryKey = null;
        // Each page maps to its own preference key; an unlisted page leaves null, which the assert
        // catches only when assertions are enabled.
        switch (type) {
            case NAVIGATION:
                entryKey = ENTRY_KEY_TUTORIAL_PAGE_NAV;
                break;
            case SHOOT:
                entryKey = ENTRY_KEY_TUTORIAL_PAGE_SHOOT;
                break;
            case RELOAD:
                entryKey = ENTRY_KEY_TUTORIAL_PAGE_RELOAD;
                break;
        }

        assert (entryKey != null);

        return entryKey;
    }

    @Override
    public int getTipsId() {
        // Defaults to 0 when nothing is stored; switching the tutorial off stores -1.
        return preferencesApi.getEntry(PreferencesApi.Entry.Type.INTEGER, ENTRY_KEY_TIPS_ID, 0).getValue();
    }

    @Override
    public void setTipsId(int tipId) {
        PreferencesApi.Entry tipsIdEntry = preferencesApi.getEntry(PreferencesApi.Entry.Type.INTEGER, ENTRY_KEY_TIPS_ID, 0);
        preferencesApi.updateEntry(tipsIdEntry, tipId);
    }
}
