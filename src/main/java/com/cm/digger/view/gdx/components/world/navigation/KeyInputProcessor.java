/*
 * Turns keyboard input into messages for the digger unit. Arrow keys post a MoveMessage with a
 * direction, centre or space posts a ShootMessage, and H, 85 or P toggle pause. The constructor
 * subscribes to world events, but the processor only joins the input manager's list when a world
 * loads, and it leaves that list and stops the digger when the world completes or is destroyed.
 * Arrow keys that are held down are kept in order in pressedDirections, so releasing one key makes
 * the digger fall back to the latest key still held.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.ShootMessage;

import lorvario.common.gdx.InputManager;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class KeyInputProcessor implements InputProcessor, IEventConsumer {
    /**
     * The logger is taken under AbstractComponent's category, so the debug dumps below follow that
     * logger's level settings.
     */
    protected static final transient Log log = LogFactory.getLog(AbstractComponent.class);

    /**
     * Holds the arrow directions that are held down, in the order they were pressed. Entries are
     * packed from index 0, with nulls only at the tail. pressDirection removes a duplicate before
     * it appends, so the four directions from getDirectionForKey always fit in four slots.
     */
    private final Dir[] pressedDirections = new Dir[4];
    private WorldApi worldApi;
    private InputManager inputManager;

    public KeyInputProcessor(WorldApi worldApi, InputManager inputManager) {
        this.worldApi = worldApi;
        this.inputManager = inputManager;

        // Subscribing here only routes world events to consumeEvent; key events arrive after
        // EVENT_WORLD_LOADED adds this to the input manager.
        worldApi.addEventConsumer(this);
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    public void consumeEvent(IEvent event) {
        if (event.is(WorldApi.EVENT_WORLD_COMPLETED) || event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
            // The contains guards keep the processor from being registered twice. A second entry
            // would handle every key twice.
            if (inputManager.processors().contains(this)) {
                inputManager.processors().remove(this);
            }

            Unit digger = worldApi.getDiggerUnit();
            if (digger != null) {
                // Posting MoveMessage without assigning dir is how this class stops the digger;
                // keyUp uses the same form.
                digger.postMessage(MoveMessage.class);
            }
            // Keys held when the world ends would otherwise still be counted as pressed in the
            // next world.
            clearPressedDirections();
        }

        if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
            if (!inputManager.processors().contains(this)) {
                inputManager.processors().add(this);
            }
            clearPressedDirections();
        }

        if (event.is(WorldApi.EVENT_REBIRTH_DIGGER)) {
           // Stale keys are dropped on rebirth. If a key is still held and then released,
           // releaseDirection finds nothing to remove, and keyUp posts a stop or the last key that
           // is still held.
           clearPressedDirections();
        }
    }

    /**
     * The first switch either resolves an arrow to a direction or handles an action key outright.
     * The pause check after it applies only to movement, so the pause keys still work while
     * paused. Returning true marks the key as consumed.
     */
    public boolean keyDown(int keycode) {
        Dir direction = null;

        switch (keycode) {
            case Input.Keys.DPAD_UP:
            case Input.Keys.DPAD_DOWN:
            case Input.Keys.DPAD_LEFT:
            case Input.Keys.DPAD_RIGHT:
                direction = getDirectionForKey(keycode);
                break;
            case Input.Keys.DPAD_CENTER:
            case Input.Keys.SPACE:
                // If the game is paused or there is no digger, this breaks out of the switch with
                // direction null, so the method returns false.
                if (!worldApi.isPaused()) {
                    Unit digger = worldApi.getDiggerUnit();
                    if (digger != null) {
                        digger.postMessage(ShootMessage.class);
                        return true;
                    }
                }
                break;
            case Input.Keys.H:
            case 85: // media play/pause
                if (log.isDebugEnabled()) {
                    log.debug("\r\n" + worldApi.getWorld().prettyPrint());
                }
                // H or 85 passes true and P passes false to togglePaused. Both dump the world when
                // debug logging is on and consume the key even while paused.
                worldApi.togglePaused(true);
                return true;

            case Input.Keys.P:
                if (log.isDebugEnabled()) {
                    log.debug("\r\n" + worldApi.getWorld().prettyPrint());
                }
                worldApi.togglePaused(false);
                return true;
        }

        // Arrows pressed while paused are not recorded in pressedDirections.
        if (worldApi.isPaused()) {
            return false;
        }

        if (direction != null) {
            Unit digger = worldApi.getDiggerUnit();
            if (digger != null) {

                // In BAG_DODGER mode, vertical arrows are consumed without being recorded. A later
                // keyUp of that arrow removes nothing, and then re-posts the last horizontal key
                // or a stop.
                if(worldApi.getWorld().bonusMode != null && worldApi.getWorld().bonusMode.equals(BonusMode.BAG_DODGER)) {
                    if(direction.isVert()) {
                        //in Bag Dodger bonus mode user can move only left or right
                        return true;
                    }
                }

                // The direction is recorded before the message is posted, so keyUp can fall back
                // to it later.
                pressDirection(direction);
                digger.postMessage(MoveMessage.class).dir = direction;
                return true;
            }
        }


        return false;
    }

    /**
     * While paused, or with no digger, the release is not recorded. The direction stays in
     * pressedDirections until the next press of that key or the next clear.
     */
    public boolean keyUp(int keycode) {
        if (worldApi.isPaused()) {
            return false;
        }

        Unit digger = worldApi.getDiggerUnit();
        if (digger == null) {
            return false;
        }

        Dir direction = getDirectionForKey(keycode);

        if (direction != null) {
            releaseDirection(direction);

            // Because the array is packed, a non-null slot 0 means at least one arrow is still
            // held.
            if (pressedDirections[0] != null) {
                // For example, press W, then N, then release N: [W,N] becomes [W], and the digger
                // moves W again. If W is released first, [N] remains and N is re-posted.
                Dir newDirection = getLastPressedDirection();
                digger.postMessage(MoveMessage.class).dir = newDirection;
            } else {
                digger.postMessage(MoveMessage.class);
            }
            return true;
        }

        return false;
    }

    /**
     * Only the four DPAD codes map to a direction; any other code gives null, so keyUp returns
     * false for it.
     */
    private Dir getDirectionForKey(int keycode) {
        Dir direction = null;

        switch (keycode) {
            case Input.Keys.DPAD_UP:
                direction = Dir.N;
                break;
            case Input.Keys.DPAD_DOWN:
                direction = Dir.S;
                break;
            case Input.Keys.DPAD_LEFT:
                direction = Dir.W;
                break;
            case Input.Keys.DPAD_RIGHT:
                direction = Dir.E;
                break;
        }
        return direction;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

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

    private void clearPressedDirections() {
        for (int i = 0; i < pressedDirections.length; i++) {
            pressedDirections[i] = null;
        }
    }

    /**
     * Removing the direction first moves a repeated press to the end instead of duplicating it.
     * For example, pressing N with [N,W] gives [W,N].
     */
    private void pressDirection(Dir direction) {
        releaseDirection(direction);

        for (int i = 0; i < pressedDirections.length; i++) {
            if (pressedDirections[i] == null) {
                pressedDirections[i] = direction;
                break;
            }
        }
    }

    /**
     * The scan stops at the first null, since entries are packed. i and j advance together to
     * shift later entries down, and the final slot is nulled. For example, releasing W from
     * [N,W,E,_] gives [N,E,_,_].
     */
    private void releaseDirection(Dir direction) {
        // remove the given direction, shifting the later ones down
        for (int i = 0; i < pressedDirections.length && pressedDirections[i] != null; i++) {
            if (pressedDirections[i] == direction) {
                for (int j = i + 1; j < pressedDirections.length; j++, i++) {
                    pressedDirections[i] = pressedDirections[j];
                }
                pressedDirections[i] = null;
                break;
            }
        }
    }

    /**
     * Returns the last non-null entry, which is the key pressed most recently, or null when
     * nothing is held.
     */
    private Dir getLastPressedDirection() {
        Dir result = null;

        for (int i = 0; i < pressedDirections.length && pressedDirections[i] != null; i++) {
            result = pressedDirections[i];
        }
        return result;
    }
}
