/*
 * Turns touches into digger controls when the player's navigation preference is the joystick: a
 * short tap fires, and a press held past 0.2 seconds opens a virtual joystick whose drag direction
 * steers the digger. The container adds itself to the input processors when a game starts or the
 * digger is reborn, and removes itself when the world is failed or completed. Each press is stored
 * in downPointers, and a callback is scheduled on the digger unit. If the same press record is
 * still stored when the callback fires, showJoystick turns that pointer into the active one.
 * touchDragged and touchUp then route moves and releases through activePointer and
 * activeJoysticks.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.ShootMessage;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;
import com.cm.digger.view.gdx.components.world.WorldLayerComponent;

import java.util.HashMap;

import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Consume;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.IEvent;

public class VirtualJoystickComponentContainer extends AbstractWorldComponent implements InputProcessor, Callable.CRP<JoystickComponent, Integer> {
    /**
     * Shared threshold between a tap and a hold. touchDown schedules the joystick after this
     * delay, and touchUp compares elapsed milliseconds against it times 1000.
     */
    private static final float SHOOTING_MAX_DELAY = 0.2f;

    @Autowired
    public Label centerComponent;

    @Autowired
    @Consume
    public PreferencesApi preferencesApi;

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public WorldLayerComponent animationLayer;

    /**
     * Joysticks keyed by the pointer that opened them; null outside a running game.
     */
    private HashMap<Integer, JoystickComponent> activeJoysticks;
    private boolean isEnabled = false;
    /**
     * Presses not yet classified as tap or hold, keyed by pointer id. The map is replaced
     * wholesale by showJoystick.
     */
    private HashMap<Integer, PointerDown> downPointers;
    /**
     * Pointer that owns the visible joystick, or -1 when none does.
     */
    private int activePointer;
    private Callable.CP<Integer> showJoystickCallback = new Callable.CP<Integer>() {
        @Override
        public void call(Integer x) {
            showJoystick(x);
        }
    };

    @Override
    public void loadWorldResources() {
    }

    @Override
    public void destroyWorldResources() {
    }

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);

        // Fresh maps on each start or rebirth, so presses and joysticks from the previous life are
        // dropped. The contains check keeps the processor from being registered twice.
        if (event.is(WorldApi.EVENT_GAME_STARTED) || event.is(WorldApi.EVENT_REBIRTH_DIGGER)) {
            if (!inputManager.processors().contains(this)) {
                inputManager.processors().add(this);
            }
            activeJoysticks = new HashMap<Integer, JoystickComponent>();
            downPointers = new HashMap<Integer, PointerDown>();
            activePointer = -1;
        }

        if (event.is(WorldApi.EVENT_WORLD_FAILED) ||
                event.is(WorldApi.EVENT_WORLD_COMPLETED)) {
            if (inputManager.processors().contains(this)) {
                inputManager.processors().remove(this);
            }
            // Any visible joystick is released before the maps are nulled, so none remains on
            // screen after the world ends.
            if (activeJoysticks != null) {
                for (JoystickComponent joystickComponent : activeJoysticks.values()) {
                    releaseJoystick(joystickComponent);
                }
            }

            activeJoysticks = null;
            downPointers = null;
            activePointer = -1;
        }

        // Keeps isEnabled in step with the stored navigation-type preference whenever that entry
        // changes.
        if (preferencesApi.isEntityUpdateEvent(event, apiHolder.getPlayerApi().getNavigationTypeEntry())) {
            setNavigation(apiHolder.getPlayerApi().getNavigationType());
        }

    }

    public void setNavigation(NavigationType navigation) {
        this.isEnabled = navigation.equals(NavigationType.JOYSTICK);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Re-pressing the same pointer replaces its old record. Because the scheduled check
        // compares by identity, the callback from the older press then does nothing.
        if (isEnabled && !apiHolder.getWorldApi().isPaused()) {
            if (downPointers.containsKey(pointer)) {
                downPointers.remove(pointer);
            }
            final PointerDown pd = new PointerDown();
            pd.pointerX = screenX;
            pd.pointerY = screenY;
            pd.downTime = System.currentTimeMillis();
            downPointers.put(pointer, pd);
            Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
            if (diggerUnit != null) {
                // Example: a press at t=0 released at 150 ms is shot by touchUp and removed, so
                // this check finds no match. A press still held at 200 ms still maps to pd, and
                // the joystick appears.
                diggerUnit.scheduleAfter(new Callable.CP<Integer>() {
                    @Override
                    public void call(Integer x) {
                        if (downPointers.get(x) == pd) {
                            showJoystickCallback.call(x);
                        }
                    }
                }, pointer, SHOOTING_MAX_DELAY);
            }
        }
        // Always false, so the touch still reaches the other input processors.
        return isEnabled && false;

    }

    /**
     * Centres a new joystick on the original press point, converted from screen to this
     * component's normalized coordinates. It also records the press point in root coordinates for
     * later drags.
     */
    private void showJoystick(int pointer) {
        if (downPointers.containsKey(pointer)) {
            PointerDown pd = downPointers.get(pointer);
            JoystickComponent joystick = call(pointer);
            Vector2 componentCoords = globalToComponentCoordinates(pd.pointerX, pd.pointerY);
            Vector2 normalisedCoordinates = toNormalizedCoordinates(componentCoords.x, componentCoords.y);
            int x = (int) normalisedCoordinates.x;
            int y = (int) normalisedCoordinates.y;

            toScaledCoordinates(joystick.width, joystick.height);

            joystick.x = x - joystick.width / 2;
            joystick.y = y - joystick.height / 2;
            joystick.layout();

            joystick.initializeComponentCenterInRootCoordinates(pd.pointerX, pd.pointerY);
            // Replacing the map discards every pending press, including those of other fingers.
            // Their scheduled checks then fail and their releases will not shoot.
            downPointers = new HashMap<Integer, PointerDown>(); //cleanup after first click
            activePointer = pointer;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A release within 0.2 s of its press counts as a tap and fires. A longer release is left
        // in the map until showJoystick clears it.
        if (downPointers.containsKey(pointer)) {
            if (System.currentTimeMillis() - downPointers.get(pointer).downTime < SHOOTING_MAX_DELAY * 1000) {
                shootAt(screenX, screenY);
                downPointers.remove(pointer);
            }
        }

        // Lifting the joystick's own finger hides all joysticks and posts a stop to the digger.
        if (activePointer == pointer) {
            for (JoystickComponent joystickComponent : activeJoysticks.values()) {
                releaseJoystick(joystickComponent);
            }
            stopDigger();
            activePointer = -1;
        }
        return isEnabled && false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags from any pointer other than the one owning the joystick are ignored.
        if (isEnabled && !apiHolder.getWorldApi().isPaused() &&
                activePointer == pointer) {
            JoystickComponent joystickComponent = activeJoysticks.get(pointer);
            joystickComponent.touchDragged(screenX, screenY);
            Dir joystickDir = joystickComponent.getCurrentJoystickDirection();
            moveDigger(joystickDir);
        }
        return isEnabled && false;
    }

    @Override
    public boolean touchMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Posts a MoveMessage only when the direction is non-null and differs from the digger's
     * current Move.dir. This avoids repeating a message on every drag event. Vertical directions
     * are also dropped while the BAG_DODGER bonus mode is active.
     */
    private void moveDigger(Dir direction) {
        WorldApi worldApi = apiHolder.getWorldApi();
        Unit diggerUnit = worldApi.getDiggerUnit();
        if (direction != null && diggerUnit != null &&
                diggerUnit.getComponent(Move.class).dir != direction &&
                !(worldApi.getWorld().bonusMode != null && worldApi.getWorld().bonusMode.equals(BonusMode.BAG_DODGER) && direction.isVert())) {
            MoveMessage msg = diggerUnit.postMessage(MoveMessage.class);
            msg.dir = direction;
        }
    }

    /**
     * Posts a MoveMessage without assigning its dir field.
     */
    private void stopDigger() {
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        if (diggerUnit != null) {
            diggerUnit.postMessage(MoveMessage.class);
        }
    }

    /**
     * The ShootMessage is posted on every tap with a digger present. The tap effect is played on
     * the animation layer only when the Shooter component reports charged.
     */
    private void shootAt(int x, int y) {
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        if (diggerUnit != null) {
            diggerUnit.postMessage(ShootMessage.class);
            Shooter shooter = diggerUnit.get(Shooter.class);
            if (shooter.charged) {
                Vector2 componentCoords = globalToComponentCoordinates(x, y);
                Vector2 normalisedCoordinates = toNormalizedCoordinates(componentCoords.x, componentCoords.y);
                x = (int) normalisedCoordinates.x;
                y = (int) normalisedCoordinates.y;

                playEffect("effect_tap", "_tapEffect", animationLayer, x, y);
            }
        }
    }

    /**
     * Pool factory used by showJoystick. It fetches and attaches a joystick, then releases every
     * joystick already active, so only one is visible at a time. Finally it maps the new one to
     * the pointer.
     */
    @Override
    public JoystickComponent call(Integer pointer) {
        JoystickComponent joystickComponent = obtainPooled(JoystickComponent.class);
        joystickComponent.loadWorldResources();
        addActor(joystickComponent);
        for (JoystickComponent releasedJoystick : activeJoysticks.values()) {
            releaseJoystick(releasedJoystick);
        }
        activeJoysticks.put(pointer, joystickComponent);
        return joystickComponent;
    }

    /**
     * Notifies the joystick that the touch ended before detaching it from this container.
     */
    private void releaseJoystick(JoystickComponent releasedJoystick) {
        releasedJoystick.touchedUp();
        removeActor(releasedJoystick);
    }

    /**
     * Screen position and wall-clock time in milliseconds of a single press.
     */
    class PointerDown {
        public int pointerX;
        public int pointerY;
        public long downTime;
    }

}
