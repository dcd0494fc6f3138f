/*
 * Hosts the left or right joystick chosen by the player's navigation preference and relays touches
 * on it to the digger as move commands. setNavigation puts the joystick into the table cell of the
 * matching placeholder label, using cells found in layoutCreated, and marks the container active.
 * touchDown binds one pointer to the hit joystick and centres it; touchDragged moves the knob and
 * steers by its direction; touchUp releases it and stops the digger. World events register and
 * unregister the container as an input processor.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Consume;
import lorvario.util.lang.event.IEvent;

public class JoystickComponentContainer extends AbstractWorldComponent implements InputProcessor {

    @Autowired
    @Consume
    public PreferencesApi preferencesApi;
    @Autowired
    public ApiHolder apiHolder;
    @Autowired(id = "joystickComponentLeft")
    public JoystickComponent joystickComponentLeft;
    @Autowired(id = "joystickComponentRight")
    public JoystickComponent joystickComponentRight;
    @Autowired
    public Label leftComponent;
    @Autowired
    public Label rightComponent;
    @Autowired
    public Label topComponent;
    @Autowired
    public Label centerComponent;

    protected Cell<Actor> leftCell;
    protected Cell<Actor> rightCell;
    protected Table table;

    /**
     * currentPointer is -1 while no pointer owns the joystick; only the owning pointer's drags and
     * release are handled.
     */
    private JoystickComponent currentJoystick = null;
    private int currentPointer = -1;
    /**
     * False until setNavigation picks LEFT or RIGHT; any other navigation type keeps every touch
     * handler idle.
     */
    private boolean isActive = false;

    @Override
    public void loadWorldResources() {
    }

    @Override
    public void destroyWorldResources() {
    }

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);
        if (event.is(WorldApi.EVENT_GAME_STARTED) || event.is(WorldApi.EVENT_REBIRTH_DIGGER)) {
            // The contains check keeps a single registration across repeated rebirth events; the
            // joystick is recentred only on game start, not on rebirth.
            if (!inputManager.processors().contains(this))
                inputManager.processors().add(this);
            if (event.is(WorldApi.EVENT_GAME_STARTED)) {
                switch (apiHolder.getPlayerApi().getNavigationType()) {
                case RIGHT:
                    joystickComponentRight.initializeCenterPosition();
                    break;
                case LEFT:
                    joystickComponentLeft.initializeCenterPosition();
                    break;
                }
            }
        }
        if (event.is(WorldApi.EVENT_WORLD_FAILED) || event.is(WorldApi.EVENT_WORLD_COMPLETED)) {
            if (inputManager.processors().contains(this))
                inputManager.processors().remove(this);
            // Both knobs are reset regardless of which side is active.
            joystickComponentRight.touchedUp();
            joystickComponentLeft.touchedUp();
        }
        // A change to the navigation-type preference rebuilds the layout at once.
        if (preferencesApi.isEntityUpdateEvent(event, apiHolder.getPlayerApi().getNavigationTypeEntry())) {
            setNavigation(apiHolder.getPlayerApi().getNavigationType());
        }
    }

    @Override
    public void layoutCreated(Object bean) {
        super.layoutCreated(bean);
        // Caches the placeholder labels' cells and their parent table; setNavigation needs them
        // and asserts the cells are set.
        leftCell = GdxHelper.getCell(leftComponent);
        rightCell = GdxHelper.getCell(rightComponent);
        table = GdxHelper.findParent(Table.class, leftComponent);
    }

    public void setNavigation(NavigationType value) {
        assert leftCell != null && rightCell != null;
        isActive = false;
        // Placeholders go back first, so switching sides removes the previous joystick from its
        // cell.
        leftCell.setWidget(leftComponent);
        rightCell.setWidget(rightComponent);
        switch (value) {
        case RIGHT:
            rightCell.setWidget(joystickComponentRight);
            joystickComponentRight.initializeCenterPosition();
            isActive = true;
            break;
        case LEFT:
            leftCell.setWidget(joystickComponentLeft);
            joystickComponentLeft.initializeCenterPosition();
            isActive = true;
            break;
        }
        // Invalidating the table makes it lay out the swapped widget.
        table.invalidate();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (isActive && !apiHolder.getWorldApi().isPaused()) {
            // When both joysticks are hit the left one wins because it is checked last.
            if (isActorHit(joystickComponentRight, x, y)) {
                currentJoystick = joystickComponentRight;
            }
            if (isActorHit(joystickComponentLeft, x, y)) {
                currentJoystick = joystickComponentLeft;
            }
            // A second pointer is ignored while one already owns the joystick.
            if (currentJoystick != null && currentPointer == -1) {
                currentPointer = pointer;
                Rectangle bounds = getGlobalScaledActorBounds(currentJoystick);
                // The centre of the joystick's global scaled bounds, converted to this component's
                // coordinates, becomes the drag centre. Example: bounds at (20, 40) sized 100 by
                // 100 give (70, 90) before conversion.
                float rx = bounds.x + bounds.width / 2;
                float ry = bounds.y + bounds.height / 2;
                Vector2 coords = globalToComponentCoordinates(rx, ry);
                currentJoystick.initializeComponentCenterInRootCoordinates((int) coords.x, (int) coords.y);
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Pause is not checked here, so a release during pause still frees the joystick and stops
        // the digger.
        if (isActive && currentJoystick != null && pointer == currentPointer) {
            currentJoystick.touchedUp();
            currentJoystick = null;
            currentPointer = -1;
            stopDigger();
        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (isActive && !apiHolder.getWorldApi().isPaused() && currentJoystick != null && pointer == currentPointer) {
            currentJoystick.touchDragged(x, y);
            // Direction is read back from the clamped knob, so drags within the dead zone yield
            // null and send nothing.
            steerDigger(currentJoystick.getCurrentJoystickDirection());
        }
        return false;
    }

    @Override
    public boolean touchMoved(int x, int y) {
        return false;
    }

    /**
     * Posts a move only when dir is non-null and differs from the digger's current Move dir; in
     * BAG_DODGER bonus mode vertical directions are dropped.
     */
    private void steerDigger(Dir dir) {
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        if (dir != null && diggerUnit != null && diggerUnit.getComponent(Move.class).dir != dir) {
            if (apiHolder.getWorldApi().getWorld().bonusMode == null
                    || !apiHolder.getWorldApi().getWorld().bonusMode.equals(BonusMode.BAG_DODGER) || !dir.isVert()) {
                MoveMessage moveMessage = diggerUnit.postMessage(MoveMessage.class);
                moveMessage.dir = dir;
            }
        }
    }

    /**
     * A MoveMessage with no dir assigned is the stop command used on release.
     */
    private void stopDigger() {
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        if (diggerUnit != null) {
            diggerUnit.postMessage(MoveMessage.class);
        }
    }

}
