/*
 * Draws the game world by turning each unit of the world's unit manager into an animation adapter
 * chosen by unit type. Each adapter goes on one of several stacked layers, and the adapter-to-unit
 * map is kept in step as units are added and removed. Unit and unit-manager events trigger one-off
 * effects: cherry mode, scores, portals, monster deaths and incoming mobs. Tutorial and collection
 * events show popups and collection-item clips, and taps in the shoot area make the digger shoot.
 * init registers with the tutorial and collection APIs and the input manager, and fetches the unit
 * manager that loadWorldResources later hooks into, so init has to run first.
 * destroyWorldResources and destroy undo those registrations.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.collections.CollectionApi;
import com.cm.digger.api.tutorial.TutorialApi;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.collections.CollectionItem;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.player.TutorialPage;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.PowerUp;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.components.Teleportable;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.events.PointsEvent;
import com.cm.digger.unit.events.global.IncomingMobEvent;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.ShootMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;
import com.cm.digger.view.gdx.DiggerViewDebugSettings;
import com.cm.digger.view.gdx.components.world.units.AbstractMutatingUnitAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.AbstractUnitAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.BagUnitAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.CollectibleUnitAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.DiggingUnitDiggerAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.MovingUnitBulletAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.MutatingUnitBobbinAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.MutatingUnitDobbinAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.MutatingUnitNobbinAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.MutatingUnitRobbinAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.NapalmUnitAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.NitrogenUnitAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import lorvario.common.gdx.animation.v2.ClipTextureFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.common.gdx.unit.UnitManagerEvent;
import lorvario.common.gdx.unit.UnitManagerEventListener;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.registry.Registry;

/**
 * Implements the unit registry listener so afterAdd and beforeRemove keep the adapters in step
 * with the unit manager, and the CRP callable so call(unit) builds the adapter for one unit both
 * for existing units and for newly added ones.
 */
public class WorldComponent extends AbstractWorldComponent implements InputProcessor,
UnitEventListener, UnitManagerEventListener, Callable.CRP<AbstractUnitAnimationAdapter, Unit>, Registry.Listener<Unit> {

    public static final String ANIMATION_SET_ID_GAME_TIME_ANIMATIONS = "gameTimeAnimations";
    private static final String ANIMATION_SET_ID_COLLECTION = "collectibles_collection";
    /**
     * Flag shows whether shooting is enabled or not.
     * Shooting is allowed except the case when navigation was switched to
     * {@link NavigationType#JOYSTICK}
     */
    private boolean isShootingEnabled = false;
    
    /**
     * Keyed by adapter rather than by unit, so every lookup by unit scans all entries. Entries are
     * added only in call when an adapter was actually created, and removed in beforeRemove or
     * clearUnits.
     */
    private HashMap<AbstractUnitAnimationAdapter, Unit> units = new HashMap<>();

    @Autowired
    public TutorialPopup tutorialPopup;

    @Autowired
    public ApiHolder apiHolder;
    
    @Autowired
    public Image bgImage;

    @Autowired
    public Image entranceImage;
    
    @Autowired
    public Image woodBarImage;

    @Autowired
    public EarthComponent earthComponent;

    @Autowired
    public InfoApi infoApi;

    @Autowired
    public ClipTextureFactory clipTextureFactory;
    
    @Info
    public RootInfo rootInfo;
    
    @Preferences
    public DiggerViewDebugSettings diggerViewDebugSettings;
    
    /**
     * Lowest animation layer: cherry mode, nitrogen and collection item animations.
     */
    @Autowired
    public WorldLayerComponent lowestAnimationLayer;
    
    /**
     * Animation layer for collectible unit animations, such as gold sparkling
     */
    @Autowired
    public WorldLayerComponent staticUnitAnimationLayer;
    
    /**
     * Animation layer for digger and monster animations and portal effects
     */
    @Autowired
    public WorldLayerComponent dynamicUnitAnimationLayer;
  
    /**
     * Topmost animation layer for static unit animations: bags
     */
    @Autowired
    public WorldLayerComponent topmostStaticUnitAnimationLayer;

    /**
     * Topmost animation layer for freezing effects and napalm
     */
    @Autowired
    public WorldLayerComponent topmostDynamicUnitAnimationLayer;
    
    /**
     * Topmost animation layer for some game time animations: shooting effect etc.
     *  
     */
    @Autowired
    public WorldLayerComponent topmostAnimationLayer;
    
    /**
     * PlayerGdxAdapter for cherry mode: {@link DN#DIGGER_ANGRY_CHANGED}
     */
    private PlayerGdxAdapter animationSetCherryMode;
    
    /**
     * Clip set for the collection item currently placed in the world. It is created on the placed
     * event and cleared after its collected clip is played; only the latest placed item is
     * referenced.
     */
    private PlayerGdxAdapter animationSetCollectionItem;

    /**
     * Clip set and clip ids for cherry mode in unitEvent: the show clip plays when the digger
     * turns angry, the hide clip when it calms, and the ending clip loops when the angry state is
     * about to expire.
     */
    private static final String ANIMATION_SET_ID_CHERRY = "effect_combat_buket";
    private static final String ANIMATION_SET_ID_CHERRY_APPEARING_ANIMATION_ID = "_combatBucketShow";
    private static final String ANIMATION_SET_ID_CHERRY_HIDING_ANIMATION_ID = "_combatBucketHide";
    private static final String ANIMATION_SET_ID_CHERRY_EXPIRING_ANIMATION_ID = "_combatBucketEnding";

    /**
     * Width cut from the shoot area, taken from the view settings
     */
    private static int SPACE_TO_CUT = 0;

    /**
     * Delay before showing a navigation tutorial popup
     */
    private static float NAVIGATION_TUTORIAL_DELAY = 0.6f;

    /**
     * Offset added to the x of the shoot area
     */
    private static int shootAreaCorrectionX = 0;
    
    /**
     * Correction added to the width of the shoot area
     */
    private static int shootAreaCorrectionWidth = 0;

    /**
     * Taken from the world API in init and may be null; loadWorldResources and
     * destroyWorldResources check for null before hooking or unhooking listeners.
     */
    private UnitManager unitManager;
    
    @Override
    public void init() {
        // The base init runs before this component registers itself anywhere.
        super.init();

        // Both APIs deliver their events to consumeEvent. Adding this component to the input
        // processors is what routes touches to touchDown.
        apiHolder.getTutorialApi().addEventConsumer(this);
        apiHolder.getCollectionApi().addEventConsumer(this);
        inputManager.processors().add(this);
        unitManager = apiHolder.getWorldApi().getUnitManager();  
        // These are static fields refreshed on every init. Until init runs, SPACE_TO_CUT is 0, so
        // navigationChanged narrows nothing and the shoot area stays the full component.
        SPACE_TO_CUT = rootInfo.viewSettings.shootAreaCutSize;
        NAVIGATION_TUTORIAL_DELAY = rootInfo.viewSettings.navigationTutorialPopupDelay;
    }

    @Override
    public void destroy() {
        // Unregisters from the same three sources init registered with, then lets the base class
        // tear down last.
        apiHolder.getTutorialApi().removeEventConsumer(this);
        apiHolder.getCollectionApi().removeEventConsumer(this);
        inputManager.processors().remove(this);

        super.destroy();
    }
    
    /**
     * Called when navigation has changed.
     */
    public void navigationChanged(NavigationType navType) {
        // Shifts and narrows the shoot area used by touchDown. With SPACE_TO_CUT = 101: LEFT gives
        // x + 101 and width - 101, cutting the left strip; RIGHT gives x + 0 and width - 101,
        // cutting the right strip; BOTH gives x + 50 (integer division) and width - 101, cutting
        // 50 on the left and 51 on the right. JOYSTICK leaves the previous corrections in place.
        earthComponent.navigationChanged(navType);
        assert apiHolder.getPlayerApi() != null;
     
        if (NavigationType.LEFT == navType) {
            shootAreaCorrectionX = SPACE_TO_CUT;
            shootAreaCorrectionWidth = -SPACE_TO_CUT;
        } else if (NavigationType.RIGHT == navType) {
            shootAreaCorrectionX = 0;
            shootAreaCorrectionWidth = -SPACE_TO_CUT;
        } else if (NavigationType.BOTH == navType) {
            shootAreaCorrectionX = (SPACE_TO_CUT / 2);
            shootAreaCorrectionWidth = -SPACE_TO_CUT;
        }
        
        // Any navigation type other than JOYSTICK, null included, enables shooting.
        this.isShootingEnabled = NavigationType.JOYSTICK != navType;
    }
    
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        
        // Returns true, consuming the touch, only when shooting is enabled, the touch falls inside
        // the corrected shoot area and the world is not paused. That holds even if there is no
        // digger. In every other case it returns false so the remaining input processors still see
        // the touch.
        if (isShootingEnabled) {

            // The component's global bounds are widened or narrowed by the corrections set in
            // navigationChanged before the hit test.
            Rectangle rect = getGlobalScaledActorBounds(this);
            rect.x += shootAreaCorrectionX;
            rect.width += shootAreaCorrectionWidth;
            
            if (isRectangleHit(rect, x, y)) {
                if (!apiHolder.getWorldApi().isPaused()) {
                    Unit digger = apiHolder.getWorldApi().getDiggerUnit();
                    
                    if (digger != null) {
                        // A shoot message is posted on every qualifying tap. The charged flag is
                        // read right after posting, and the tap effect is drawn only when it is
                        // true.
                        digger.postMessage(ShootMessage.class);
                        Shooter shooter = digger.get(Shooter.class);
                        if (shooter.charged) {
                            // The tap position goes from global to component to normalized
                            // coordinates. The component's own x is then subtracted from the x
                            // coordinate before the effect is placed on topmostAnimationLayer.
                            Vector2 vector = globalToComponentCoordinates(x, y);
                            Vector2 normalize = toNormalizedCoordinates(vector.x, vector.y);
                            playEffect("effect_tap", "_tapEffect", topmostAnimationLayer, (int)normalize.x - (int)this.x, (int)normalize.y);
                        }
                    }
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Only taps are handled; releases, drags and moves return false so other processors receive
     * them.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean touchMoved(int x, int y) {
        return false;
    }

    @Override
    public void loadWorldResources() {     
        WorldApi worldApi = apiHolder.getWorldApi();
        // Region ids are built from the current location's name; for a name "cave" the background
        // id would be "ui-game-cave-rgb>tunnelBackground".
        String prefix = "ui-game" + "-" + worldApi.getWorld().level.location.locationInfo.name;        
        
        String bgId = prefix + "-rgb>tunnelBackground";
        bgImage.setRegion(gdxFactory.getTextureRegion(bgId));
        
        // Without a bonus mode the entrance is shown and the wood bar hidden, and BAG_DODGER does
        // the reverse. Any other bonus mode leaves both images' visibility as it was.
        if (worldApi.getWorld().bonusMode == null) {
            String wallId = prefix + ">Entrance";
            entranceImage.setRegion(gdxFactory.getTextureRegion(wallId));
            entranceImage.visible = true;
            woodBarImage.visible = false;
        } else if (worldApi.getWorld().bonusMode != null && worldApi.getWorld().bonusMode.equals(BonusMode.BAG_DODGER)) {
            entranceImage.visible = false;
            String topWoodBarId = prefix + ">topWoodBar";
            woodBarImage.setRegion(gdxFactory.getTextureRegion(topWoodBarId));
            woodBarImage.visible = true;
        }
        
        // Units already in the manager get adapters here. Units added later arrive through
        // afterAdd once the listener below is registered.
        if (worldApi.getWorld() != null && unitManager != null) {
            for(Unit u : unitManager.units()) { 
                call(u);
            } 
        }
        
        if (unitManager != null) {
            unitManager.units().addListener(this);
            unitManager.eventListeners().add(this);
        }
        
        System.out.println("Preload resources...");
        // preload resources
        Pool p1 = poolManager.getPool(PlayerGdxAdapter.class);
        List<Object> list = new ArrayList<Object>();
        while (p1.size() < 32) {
            list.add(p1.get());
        }
        p1.putAll(list);
        
    }

    @Override
    public void destroyWorldResources() {
        
        // Listeners are removed before clearUnits so no registry callback can add or remove
        // adapters while the map is being emptied.
        if (unitManager != null) {
            unitManager.units().removeListener(this);
            unitManager.eventListeners().remove(this);
        }      
        clearUnits();
        // Both clip sets are disposed and nulled so later events cannot play clips on a disposed
        // set.
        if (animationSetCherryMode != null) {
            animationSetCherryMode.dispose();
            animationSetCherryMode = null;
        }
        if (animationSetCollectionItem != null) {
            animationSetCollectionItem.dispose();
            animationSetCollectionItem = null;
        }
    }

    @Override
    public void unitEvent(Unit unit, UnitEvent event) {
		
		// Events reach this method only from units that call registered it with, namely the digger
		// and monsters. An angry digger gets a new cherry set on the lowest layer, which plays its
		// show clip; a calmed digger plays the hide clip only if a set exists.
		if (event.isNotificationEvent(DN.DIGGER_ANGRY_CHANGED))  {
		    
		    Digger digger = unit.getComponent(Digger.class);
            if (digger.angry) {
                animationSetCherryMode = addAnimationSet(ANIMATION_SET_ID_CHERRY, lowestAnimationLayer);
                animationSetCherryMode.play(ANIMATION_SET_ID_CHERRY_APPEARING_ANIMATION_ID);
            } else if (animationSetCherryMode != null) {
                animationSetCherryMode.play(ANIMATION_SET_ID_CHERRY_HIDING_ANIMATION_ID);
            }
        }
    
        if (event.isNotificationEvent(DN.DIGGER_ANGRY_EXPIRES)) {
            if (animationSetCherryMode != null) {
                // loop rather than play, so the ending clip repeats until the set is hidden or
                // disposed.
                animationSetCherryMode.loop(ANIMATION_SET_ID_CHERRY_EXPIRING_ANIMATION_ID);
            }
        }
        
        // When the digger is destroyed its cherry set goes with it, so a later angry event starts
        // from a fresh set.
        if (animationSetCherryMode != null && DiggerUnitHelper.isDigger(unit) && event.is(DestroyEvent.class)) {
            animationSetCherryMode.dispose();
            animationSetCherryMode = null;
        } 
        
        // Scores are shown only for points events sent by the digger. pe.unit is the unit whose
        // position the score appears at, and the clip id joins the points, so 250 points plays
        // "_score250".
        if (event.is(PointsEvent.class) && DiggerUnitHelper.isDigger(unit)) {
            PointsEvent pe = event.cast(PointsEvent.class);
            if (pe.type == PointsEvent.Type.EMERALD_COMBO_8) {
                // Local holder and callback types, because scheduleAfter passes its callback a
                // single Object argument.
                class ScoreArgs {
                    Bounds bounds;
                    int points;
                }
                 
                class ScoreCallback implements Callable.CP {
                    @Override
                    public void call(Object userArg) {
                        ScoreArgs a = (ScoreArgs)userArg;
                        showScore(a);
                    }
                    public void showScore(ScoreArgs a) {
                        playEffectOnLayer(ANIMATION_SET_ID_GAME_TIME_ANIMATIONS, "_score" + a.points, topmostAnimationLayer, a.bounds, null);
                    }
                }
                ScoreCallback sc = new ScoreCallback();
                ScoreArgs a = new ScoreArgs();
                // x and y are copied into a fresh Bounds at event time, so the delayed effect uses
                // the position the scoring unit had then.
                Bounds b1 = new Bounds();
                Bounds b = pe.unit.getComponent(Bounds.class);
                b1.x = b.x;
                b1.y = b.y;
                a.bounds = b1;
                a.points = pe.points;
                // The eight-emerald combo score waits for emeraldComboDelay; every other score
                // type plays at once.
                unit.scheduleAfter(sc, a, rootInfo.viewSettings.emeraldComboDelay.floatValue());
            } else {
                playEffect(pe.unit, ANIMATION_SET_ID_GAME_TIME_ANIMATIONS, "_score" + pe.points, topmostAnimationLayer, false);
            }
        }
        
        // When a bobbin starts teleporting, the portal-in effect plays at its current position
        // now. The portal-out effect is scheduled for teleportTime minus
        // mobBobbinTeleportOutDelay, so 1.0 and 0.3 give 0.7.
        if (event.isNotificationEvent(DN.TELEPORTABLE_STATUS_CHANGED) && DiggerUnitHelper.isBobbin(unit)) {
            Teleportable teleportable = unit.get(Teleportable.class);
            if (teleportable.status == Teleportable.Status.TELEPORTING) {
               playEffect(unit, "gameTimeAnimations", "_portalIn", dynamicUnitAnimationLayer, false);
               
               class PortalOutCallback implements Callable.CP {
                   @Override
                   public void call(Object userArg) {
                       Unit unit = (Unit)userArg;
                       showPortalOut(unit);
                   }
               
                   public void showPortalOut(Unit unit) {
                       // The target cell is read when the callback runs, not when it was
                       // scheduled.
                       Teleportable teleportable = unit.get(Teleportable.class);
                       Bounds bounds = new Bounds();
                       bounds.x = teleportable.cellTo.x;
                       bounds.y = teleportable.cellTo.y;
                       playEffectOnLayer("gameTimeAnimations", "_portalOut", dynamicUnitAnimationLayer, bounds, null);
                   }
               }
               unit.scheduleAfter(new PortalOutCallback(), unit, teleportable.teleportTime - rootInfo.modelSettings.mobBobbinTeleportOutDelay);
            } 
            
        }

        // A monster destroyed with no reason plays its own hide clip, built from its id, so an id
        // of "nobbin" gives "_nobbinHide". With a reason it plays the death clip, or the burn clip
        // when the other unit's id is "napalm".
        if (DiggerUnitHelper.isMonster(unit) && event.is(DestroyEvent.class)) {
            DestroyEvent de = event.cast(DestroyEvent.class);
            String animationId;
            if (de.reason == null) {
                animationId = "_" + unit.getId() + "Hide";
            } else {
                animationId = "_monsterDeath";
                if ("napalm".equals(de.otherUnitId)) { // unit dies due to napalm 
                    animationId = "_monsterBurn";
                }
            }
            playEffect(unit, "gameTimeAnimations", animationId, topmostAnimationLayer, false);
        }
    
    }

    @Override
    public void unitManagerEvent(UnitManager manager, UnitManagerEvent event) {

        // An incoming mob shows its type's appearing clip at the cell it will come from, on the
        // topmost layer.
        if (event.is(IncomingMobEvent.class)) {
            IncomingMobEvent ime = event.cast(IncomingMobEvent.class);
            Bounds b = new Bounds();
            b.x = ime.cell.x;
            b.y = ime.cell.y;
            playEffectOnLayer("gameTimeAnimations", "_" + ime.mobType.id + "Show", topmostAnimationLayer, b, null);
        }
    }
    
    @Override
    public void beforeAdd(Registry<Unit> registry, Unit item) {
    }
    
    @Override
    public void afterAdd(Registry<Unit> registry, Unit item) {
        // Builds and registers the adapter for each unit added to the manager after
        // loadWorldResources hooked this listener.
        call(item);
    }
    
    @Override
    public void beforeRemove(Registry<Unit> registry, Unit unit) {
        // Every entry is scanned, and removal goes through the iterator so the map is not changed
        // behind the loop. The adapter releases its unit before it is stopped and returned to its
        // pool.
        Iterator<Entry<AbstractUnitAnimationAdapter, Unit>> iterator = units.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<AbstractUnitAnimationAdapter, Unit> entry = iterator.next();

            if (entry.getValue() == unit) {
                AbstractUnitAnimationAdapter adapter = entry.getKey();
                if (adapter != null) {
                    adapter.removeUnit();
                    iterator.remove();
                    adapter.stopAndReturnToPool();   
                }
                
            }
        }
        
        // Only the digger's event listener is removed here.
        if (DiggerUnitHelper.isDigger(unit)) {
            unit.removeEventListener(this);
        }
        
    }

    @Override
    public void afterRemove(Registry<Unit> registry, Unit item) {
    }
    
    /**
     * Each adapter frees its world resources and goes back to its pool before the map is emptied.
     * Unlike beforeRemove, this does not call removeUnit on the adapters.
     */
    private void clearUnits() {
        for (Entry<AbstractUnitAnimationAdapter, Unit> entry : units.entrySet()) {
            entry.getKey().destroyWorldResources();
            entry.getKey().stopAndReturnToPool();
        }
        units.clear();
    }
    
    /**
     * Picks the adapter by unit type, and the first matching branch wins. The debug settings can
     * suppress the digger, mob, bag and emerald adapters. Returns null when no branch creates an
     * adapter, and such a unit is never mapped or drawn.
     */
    @Override
    public AbstractUnitAnimationAdapter call(Unit unit) {
        
        AbstractUnitAnimationAdapter animationAdapter = null;
        
        // Digger and monster units are registered for unitEvent even when their adapter is hidden
        // by the debug settings.
        if (DiggerUnitHelper.isDigger(unit) || DiggerUnitHelper.isMonster(unit)) {
            if (DiggerUnitHelper.isDigger(unit) && !diggerViewDebugSettings.hideUnitDigger) {
                DiggingUnitDiggerAnimationAdapter da = DiggingUnitDiggerAnimationAdapter.obtainInstance();
                da.initAnimationAdapter(unit, infoApi, apiHolder, clipFactory, clipTextureFactory, this, dynamicUnitAnimationLayer);
                // The digger and monster adapters draw on the dynamic layer, with freezing effects
                // on the layer above and digging effects on the topmost layer.
                da.setFreezingAnimationLayer(topmostDynamicUnitAnimationLayer);
                da.setDiggingAnimationLayer(topmostAnimationLayer);
                animationAdapter = da;
            } else if (DiggerUnitHelper.isMonster(unit) && !diggerViewDebugSettings.hideUnitMob) {
                AbstractMutatingUnitAnimationAdapter ma = null;
                if (DiggerUnitHelper.isNobbin(unit)) {
                    ma = MutatingUnitNobbinAnimationAdapter.obtainInstance();
                } else if (DiggerUnitHelper.isRobbin(unit)) {
                    ma = MutatingUnitRobbinAnimationAdapter.obtainInstance();
                } else if (DiggerUnitHelper.isDobbin(unit)) {    
                    ma = MutatingUnitDobbinAnimationAdapter.obtainInstance();        
                } else if (DiggerUnitHelper.isBobbin(unit)) {    
                    ma = MutatingUnitBobbinAnimationAdapter.obtainInstance();        
                } 
                ma.initAnimationAdapter(unit, infoApi, apiHolder, clipFactory, clipTextureFactory, this, dynamicUnitAnimationLayer);
                ma.setFreezingAnimationLayer(topmostDynamicUnitAnimationLayer);
                ma.setDiggingAnimationLayer(topmostAnimationLayer);
                animationAdapter = ma;
            }
            unit.addEventListener(this);
        } else if (DiggerUnitHelper.isBullet(unit)) {
            MovingUnitBulletAnimationAdapter ma = MovingUnitBulletAnimationAdapter.obtainInstance();
            ma.initAnimationAdapter(unit, infoApi, apiHolder, clipFactory, clipTextureFactory, this, topmostAnimationLayer);
            animationAdapter = ma;
        } else if (DiggerUnitHelper.isNitrogen(unit)) {
                NitrogenUnitAnimationAdapter ma = NitrogenUnitAnimationAdapter.obtainInstance();
                ma.initAnimationAdapter(unit, lowestAnimationLayer, topmostAnimationLayer);
                animationAdapter = ma;
        } else if (DiggerUnitHelper.isNapalm(unit)) {
            NapalmUnitAnimationAdapter ma = NapalmUnitAnimationAdapter.obtainInstance();
            ma.initAnimationAdapter(unit, infoApi, apiHolder, clipFactory, clipTextureFactory, this, topmostDynamicUnitAnimationLayer);
            animationAdapter = ma;
        } else if (DiggerUnitHelper.isBag(unit) && !diggerViewDebugSettings.hideUnitBag) {
            BagUnitAnimationAdapter ba = BagUnitAnimationAdapter.obtainInstance();
            ba.initAnimationAdapter(unit, infoApi, apiHolder, clipFactory, clipTextureFactory, this, topmostStaticUnitAnimationLayer);
            animationAdapter = ba;
        } else if (DiggerUnitHelper.isEmerald(unit) && !diggerViewDebugSettings.hideUnitEmerald) {
            CollectibleUnitAnimationAdapter cuaa = CollectibleUnitAnimationAdapter.obtainInstance();
            RootInfo info = this.infoApi.getInfo(RootInfo.class);
            String idleAnimationId;
            // Location index 1 sparkles as ruby, 2 as sapphire, and any other index as emerald.
            switch (apiHolder.getWorldApi().getWorld().level.location.locationInfo.index) {
                case 1:
                    idleAnimationId = "_rubySparkle";
                    break;
                case 2:
                    idleAnimationId = "_sapphireSparkle";
                    break;
                default:
                    idleAnimationId = "_emeraldSparkle";
                    break;
            }
            // Emeralds have no show or collect clip, only a blinking idle clip fired at intervals
            // between the configured minimum and maximum.
            cuaa.applyAnimationType(null, null, idleAnimationId, true, info.viewSettings.emeraldBlinkIntervalMin, info.viewSettings.emeraldBlinkIntervalMax);
            cuaa.initAnimationAdapter(unit, this.infoApi, apiHolder, clipFactory, this.clipTextureFactory, this, staticUnitAnimationLayer);
            animationAdapter = cuaa;
        } else if (DiggerUnitHelper.isGold(unit)) {
            RootInfo info = this.infoApi.getInfo(RootInfo.class);
            CollectibleUnitAnimationAdapter cuaa = CollectibleUnitAnimationAdapter.obtainInstance();
            cuaa.applyAnimationType("_goldShow", "_monsterCollect", "_goldSparkle", true, info.viewSettings.goldBlinkIntervalMin, info.viewSettings.goldBlinkIntervalMax);
            cuaa.initAnimationAdapter(unit, this.infoApi, apiHolder, clipFactory, this.clipTextureFactory, this, staticUnitAnimationLayer);
            animationAdapter = cuaa;
        } else if (DiggerUnitHelper.isPowerUp(unit)) {
            PowerUp component = unit.getComponent(PowerUp.class);
            RootInfo info = this.infoApi.getInfo(RootInfo.class);
            CollectibleUnitAnimationAdapter cuaa = null;
            // Each power-up type gets its own show and idle clips plus the shared collect clip.
            // Only BOOST and RELOAD blink, with their configured intervals; the others pass false
            // with zero intervals.
            switch (component.info.powerUpType) {
                case BOOST:
                    cuaa = CollectibleUnitAnimationAdapter.obtainInstance();
                    cuaa.applyAnimationType("_pepperShow", "_monsterCollect", "_pepperSparkle", true, info.viewSettings.boostBlinkIntervalMin, info.viewSettings.boostBlinkIntervalMax);
                    break;
                case NITROGEN:  // nothing
                    break;
                case IMMATERIALITY:
                    cuaa = CollectibleUnitAnimationAdapter.obtainInstance();
                    cuaa.applyAnimationType("_immaterialityShow", "_monsterCollect", "_immaterialityIdle", false, 0, 0);
                    break;
                case CHERRY:
                    cuaa = CollectibleUnitAnimationAdapter.obtainInstance();
                    cuaa.applyAnimationType("_cherryShow", "_monsterCollect", "_cherryIdle", false, 0, 0);
                    break;
                case LIFE:
                    cuaa = CollectibleUnitAnimationAdapter.obtainInstance();
                    cuaa.applyAnimationType("_lifeShow", "_monsterCollect", "_lifeIdle", false, 0, 0);
                    break;
                case RELOAD:
                    cuaa = CollectibleUnitAnimationAdapter.obtainInstance();
                    cuaa.applyAnimationType("_reloadShow", "_monsterCollect", "_reloadSparkle", true, info.viewSettings.reloadBlinkIntervalMin, info.viewSettings.reloadBlinkIntervalMax);
                    break;
                default:
                    break;   
            }
            
            cuaa.initAnimationAdapter(unit, this.infoApi, apiHolder, clipFactory, this.clipTextureFactory, this, staticUnitAnimationLayer);
            animationAdapter = cuaa;
        }
        
        // Only a created adapter is mapped to its unit and added as a child actor, which is what
        // puts it on screen.
        if (animationAdapter != null) {
            units.put(animationAdapter, unit);
            addActor(animationAdapter);
        }
        return animationAdapter;
    }

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);
        // Argument 0 of a tutorial event is the page. An optional argument 1 is a unit, and on the
        // closed event an optional argument 2 is a direction.
        if (event.is(TutorialApi.EVENT_PREFIX_SHOW_TUTORIAL_PAGE)) {
            final TutorialPage page = (TutorialPage) event.getArg(0);
            
            if (page.equals(TutorialPage.NAVIGATION)) {
                // The navigation popup waits NAVIGATION_TUTORIAL_DELAY on the unit manager's
                // scheduler. Pause is toggled only when the world is running, so an already paused
                // world stays paused.
                unitManager.scheduleAfter(new Runnable() {

                    @Override
                    public void run() {
                        if (!apiHolder.getWorldApi().isPaused()) {
                            apiHolder.getWorldApi().togglePaused(false);
                        }

                        tutorialPopup.link(apiHolder.getWorldApi().getWorld(), TutorialPage.NAVIGATION, null);
                        showPopup(tutorialPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                    }
                }, NAVIGATION_TUTORIAL_DELAY);
                
            } else {
                
                Unit unit = null;
                if (event.getArgs().length > 1 && event.getArg(1) != null) {
                    unit = (Unit) event.getArg(1);
                }
    
                // For SHOOT and RELOAD the digger's adapter is hidden; for SHOOT the adapter of
                // the unit passed with the page is hidden too. Each scan stops at the first match.
                if (page.equals(TutorialPage.SHOOT) || page.equals(TutorialPage.RELOAD)) {   
    
                    // Hide digger (in fact we hide its adapter)
                    for (Entry<AbstractUnitAnimationAdapter, Unit> entry : units.entrySet()) {
                        
                        if (DiggerUnitHelper.isDigger(entry.getValue())) {
                            entry.getKey().visible = false;
                            break;
                        }
                    }
                    
                    // hide the unit passed with the tutorial page
                    if (page.equals(TutorialPage.SHOOT)) {
                        for (Entry<AbstractUnitAnimationAdapter, Unit> entry : units.entrySet()) {
                            
                            if (unit == entry.getValue()) {
                                entry.getKey().visible = false;
                                break;
                            }
                        }
                    }
                } 
                
                // Any page other than navigation toggles pause here, but the switch below shows a
                // popup only for SHOOT and RELOAD.
                WorldApi worldApi = apiHolder.getWorldApi();
                if (!worldApi.isPaused()) {
                    worldApi.togglePaused(false);
                }
                
                switch (page) {
                    case SHOOT:
                        tutorialPopup.link(worldApi.getWorld(), page, unit);
                        showPopup(tutorialPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                    break;
                    case RELOAD:
                        tutorialPopup.link(worldApi.getWorld(), page, unit);
                        showPopup(tutorialPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                    break;
                }
            }
            
        } else if (event.is(TutorialApi.EVENT_PREFIX_CLOSED_TUTORIAL_PAGE)) {
            
            TutorialPage page = (TutorialPage) event.getArg(0);
            
            Unit unit = null;
            if (event.getArgs().length > 1 && event.getArg(1) != null) {
                unit = (Unit) event.getArg(1);
            }
            
            Dir direction = null;
            if (event.getArgs().length > 2 && event.getArg(2) != null) {
                direction = (Dir) event.getArg(2);
            }
            
            // Closing any page other than SHOOT or RELOAD returns early, so nothing else happens
            // for it.
            if (page.equals(TutorialPage.SHOOT) || page.equals(TutorialPage.RELOAD)) {            
                // Show digger again (in fact we show its adapter)
                for (Entry<AbstractUnitAnimationAdapter, Unit> entry : units.entrySet()) {
                    
                    if (DiggerUnitHelper.isDigger(entry.getValue())) {
                        entry.getKey().visible = true;
                        break;
                    }
                }
            } else {
                return;
            }
            
            // show the unit passed with the tutorial page again
            if (page.equals(TutorialPage.SHOOT) && unit != null && direction != null) {
                for (Entry<AbstractUnitAnimationAdapter, Unit> entry : units.entrySet()) {
                    
                    if (unit == entry.getValue()) {
                        entry.getKey().visible = true;
                        break;
                    }
                }   
                WorldApi worldApi = apiHolder.getWorldApi();
                
                // move digger a bit in the given direction, stop, then shoot
                MoveMessage moveMessage = worldApi.getDiggerUnit().createMessage(MoveMessage.class);
                moveMessage.dir = direction;
                worldApi.getDiggerUnit().scheduleMessage(moveMessage, 0.1f);
                worldApi.getDiggerUnit().scheduleMessage(MoveMessage.class, 0.2f);
                worldApi.getDiggerUnit().scheduleMessage(ShootMessage.class, 0.3f);
            }     
        } else if (event.is(CollectionApi.EVENT_PREFIX_COLLECTION_ITEM_PLACED)) {
            if (event.getArgs().length > 0) {
                CollectionItem item = (CollectionItem)event.getArg(0);
                // A new clip set for the placed item goes on the lowest layer, and the item's id
                // is appended to the clip prefix, so an id appending "7" plays "_idle7". The set
                // is then aligned to the item's bounds.
                animationSetCollectionItem = addAnimationSet(ANIMATION_SET_ID_COLLECTION, lowestAnimationLayer);
                StringBuilder builder = new StringBuilder("_idle");
                item.getId(builder);
                animationSetCollectionItem.play(builder.toString());
                alignActorToUnitBounds(item.bounds, animationSetCollectionItem);
            }
        } else if (event.is(CollectionApi.EVENT_PREFIX_COLLECTION_ITEM_EXCAVATED)) {
            if (event.getArgs().length > 0) {
                CollectionItem item = (CollectionItem)event.getArg(0);
                StringBuilder builder = new StringBuilder("_collected");
                item.getId(builder);
                // The collected clip is played on the set created by the earlier placed event,
                // which is then disposed, and the reference is cleared so a new placement starts
                // fresh.
                animationSetCollectionItem.playAndDispose(animationSetCollectionItem.getClipSet().get(builder.toString()));
                animationSetCollectionItem = null;
            }
        }
    }

}
