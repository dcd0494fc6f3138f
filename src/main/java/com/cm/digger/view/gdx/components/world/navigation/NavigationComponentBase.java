/*
 * Base for on-screen direction pads. Subclasses implement initButtons, registering each button
 * through addButton with a Dir and a hit polygon. Touches are matched against those polygons to
 * post move or stop messages to the digger, and button highlight follows the current direction.
 * The component adds itself as an input processor when a world loads, and removes itself and stops
 * the digger when the world ends. currentDirection and lastUsedPointer are static, so every pad
 * instance shares them.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.event.IEvent;

public abstract class NavigationComponentBase extends AbstractWorldComponent implements InputProcessor {
    /**
     * Static, so a direction set by one pad is what every pad compares against in moveDigger and
     * updateButtonStates.
     */
    private static Dir currentDirection = null;
    /**
     * -1 means no pointer is driving movement; only the pointer stored here can drag the direction
     * or stop it.
     */
    private static int lastUsedPointer = -1;
    private ArrayList<NavigationButtonComponent> buttons = new ArrayList<NavigationButtonComponent>();
    /**
     * HashMap iteration order is unspecified, so when polygons overlap, which button
     * getDirectionAt returns is not defined.
     */
    private HashMap<NavigationButtonComponent, Polygon> buttonHitAreas = new HashMap<NavigationButtonComponent, Polygon>();
    private boolean initialized = false;

    /**
     * Set by subclasses in loadWorldResources; draw waits for it before laying out buttons.
     */
    boolean loadedWorldResources = false;
    public boolean isEnabled = true;

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);
        if (event.is(WorldApi.EVENT_WORLD_COMPLETED) || event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
            if (inputManager.containsInputProcessor(this)) {
                inputManager.removeInputProcessor(this);
            }
            stopDigger();
        }

        if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
            if (!inputManager.containsInputProcessor(this)) {
                inputManager.addInputProcessor(this);
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // initialized is never reset, so initButtons runs at most once per instance. Later world
        // loads keep the first polygons instead of adding duplicates through addButton.
        if (!initialized && loadedWorldResources) {
            initButtons();
            initialized = true;
        }

        super.draw(batch, parentAlpha);
    }

    public abstract void initButtons();

    /**
     * Clearing touchable keeps the button actors from taking touches themselves; the hit polygon
     * here decides what was pressed.
     */
    public void addButton(NavigationButtonComponent btn, Dir direction, Polygon hitArea) {
        btn.setDirection(direction);
        btn.touchable = false;
        buttons.add(btn);
        buttonHitAreas.put(btn, hitArea);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!isAvailable() || apiHolder.getWorldApi().isPaused()) {
            return false;
        }

        // A touch inside the pad but outside every polygon, or outside the pad, ends up returning
        // false, so other processors still see it.
        if (isActorHit(this, x, y)) {
            Dir direction = getDirectionAt(x, y);
            if (direction != null) {
                lastUsedPointer = pointer;
                moveDigger(direction);
                return true;
            }
        }

        updateButtonStates();
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!isAvailable()) {
            return false;
        }

        // Only lifting the finger that started the movement stops the digger, so other fingers on
        // the screen don't cancel it. The method returns false so the event still propagates.
        if (lastUsedPointer == pointer) {
            lastUsedPointer = -1;
            stopDigger();
        }
        updateButtonStates();
        return false;
    }

    @Override
    public boolean touchMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Sliding onto another polygon switches direction. Sliding off every polygon keeps the
        // current direction until touchUp.
        if (!isAvailable() || apiHolder.getWorldApi().isPaused() || lastUsedPointer != pointer) {
            return false;
        }

        if (isActorHit(this, x, y)) {
            Dir direction = getDirectionAt(x, y);
            if (direction != null && direction != currentDirection) {
                moveDigger(direction);
                return true;
            }
        }

        return false;
    }

    /**
     * A component with no parent is not on the stage, and setNavigation can disable it through
     * isEnabled.
     */
    private boolean isAvailable() {
        return parent != null && isEnabled;
    }

    /**
     * Touch coordinates are converted to component space, and the first polygon that contains the
     * point gives the direction.
     */
    private Dir getDirectionAt(float globalX, float globalY) {
        Vector2 local = globalToComponentCoordinates(globalX, globalY);

        for (Map.Entry<NavigationButtonComponent, Polygon> e : buttonHitAreas.entrySet()) {
            NavigationButtonComponent btn = e.getKey();
            if (e.getValue().contains(local.x, local.y)) {
                return btn.getDirection();
            }
        }
        return null;
    }

    private void stopDigger() {
        Unit digger = apiHolder.getWorldApi().getDiggerUnit();
        // The stop message is sent only when the Move component has a direction, which avoids
        // re-posting a stop. The digger must have a Move component.
        if (digger != null && digger.getComponent(Move.class).dir != null) {
            digger.postMessage(MoveMessage.class);
        }
        currentDirection = null;
        updateButtonStates();
    }

    /**
     * Repeating the current direction posts nothing. In BAG_DODGER mode a vertical direction is
     * dropped and currentDirection stays unchanged, and the same holds when there is no digger.
     */
    private void moveDigger(Dir dir) {
        if (currentDirection != dir) {
            WorldApi api = apiHolder.getWorldApi();
            Unit digger = api.getDiggerUnit();

            if (digger != null) {
                // check if bonus mode is Bag Dodger
                if(api.getWorld().bonusMode == null
                        || !api.getWorld().bonusMode.equals(BonusMode.BAG_DODGER)
                        || !dir.isVert()) { //in Bag Dodger bonus mode user can move only left or right
                    digger.postMessage(MoveMessage.class).dir = dir;
                    currentDirection = dir;
                }
            }
        }
        updateButtonStates();
    }

    /**
     * A button is shown as active exactly when its direction equals currentDirection; when it is
     * null, no button with a direction lights up.
     */
    private void updateButtonStates() {
        for (NavigationButtonComponent btn : buttons) {
            btn.setActive(btn.getDirection() == currentDirection);
        }
    }

}
