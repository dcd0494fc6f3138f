/*
 * Runs each time a bag unit reaches a cell center, and decides whether it jitters, falls, lands,
 * breaks or keeps being pushed. An idle bag above an open cell starts jittering and falls once
 * jitterTime has passed, using this handler as the scheduled callback. A bag that is moving
 * sideways above an open cell falls at once. A falling bag that reaches solid ground or the world
 * edge either breaks or goes back to normal movement. startFall and setFalling switch the Move
 * component between falling mode, which digs and is material, and pushed mode, which uses
 * moveSpeed and is immaterial.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.messages.BreakBagMessage;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

public class CellCenterBagHandler extends AbstractUnitMessageHandler<CellCenterMessage> implements Callable.CP<Unit> {
    @Autowired
    public ApiHolder apiHolder;

    @Override
    public void handleUnitMessage(Unit unit, CellCenterMessage message) {
        assert unit.containsComponent(Bag.class);
        Bag bag = unit.get(Bag.class);
        Move move = unit.get(Move.class);
        Cell cellS = message.cell.findSiblingCell(Dir.S);
        // The flag is cleared first and set again below only if an emerald is in this cell, so the
        // notification fires only when the value actually changes.
        setOverlapsEmerald(unit, bag, false);
        if (!bag.falling) {
            // A bag with no movement direction is resting; an open cell below starts the jitter
            // delay instead of an immediate fall.
            if (move.dir == null) {
                if (cellS != null && !cellS.isFilled()) {
                    bag.jittering = true;
                    unit.fireNotificationEvent(DN.BAG_JITTERING_CHANGED);
                    // For example, with time 10.0 and jitterTime 0.5, the fall begins at 10.5, and
                    // call() checks this time when it runs.
                    bag.fallBeginTime = unit.getTime() + bag.jitterTime;
                    unit.schedule(this, unit, bag.fallBeginTime);
                }
            } else {
                if (cellS != null && !cellS.isFilled()) {
                    startFall(unit, bag);
                } else {
                    // A bag being pushed over solid ground stops jittering, and the MoveMessage
                    // with no direction stops it at this center.
                    if (bag.jittering) {
                        bag.jittering = false;
                        unit.fireNotificationEvent(DN.BAG_JITTERING_CHANGED);
                    }
                    unit.sendMessage(MoveMessage.class);
                }
            }
            for (Unit u : message.cell.units) {
                if (DiggerUnitHelper.isEmerald(u)) {
                    setOverlapsEmerald(unit, bag, true);
                }
            }
        } else if (cellS == null || cellS.isFilled()) {
            if (!message.cell.isEmpty()) {
                apiHolder.getWorldApi().emptyCell(message.cell);
            }
            // A drop of more than one cell breaks the bag. For example, if it starts at y 3 and
            // lands at y 5, the difference is 2 and it breaks; if it lands at y 4, it stops
            // intact.
            if (message.cell.y - bag.fallBeginCell.y > 1) {
                unit.sendMessage(BreakBagMessage.class);
            } else {
                setFalling(false, bag, move, unit.get(Bounds.class));
                unit.sendMessage(MoveMessage.class);
            }
        }
    }

    private void setOverlapsEmerald(Unit unit, Bag bag, boolean overlaps) {
        // The XOR is true only when the stored value differs from the requested one, so no event
        // fires on repeated calls.
        if (bag.overlapsEmerald ^ overlaps) {
            bag.overlapsEmerald = overlaps;
            unit.fireNotificationEvent(DN.BAG_OVERLAPS_EMERALD_CHANGED);
        }
    }

    @Override
    public void call(Unit unit) {
        Bag bag = unit.get(Bag.class);
        // A bag that is no longer jittering has already fallen or stopped; nothing is left to do.
        if (!bag.jittering) {
            return;
        }
        // fallBeginTime may have been moved later by a new jitter after this callback was
        // scheduled, so the callback waits again until then.
        if (bag.fallBeginTime > unit.getTime()) {
            unit.schedule(this, unit, bag.fallBeginTime);
        } else {
            startFall(unit, bag);
        }
    }

    private void startFall(Unit unit, Bag bag) {
        setFalling(true, bag, unit.get(Move.class), unit.get(Bounds.class));
        MoveMessage moveMessage = unit.createMessage(MoveMessage.class);
        moveMessage.dir = Dir.S;
        unit.sendMessage(moveMessage);
    }

    /**
     * Falling digs through cells at fallSpeed and is material; resting or pushed uses moveSpeed,
     * does not dig and is immaterial. fallBeginCell records the start cell so that the landing
     * drop can be measured.
     */
    private void setFalling(boolean falling, Bag bag, Move move, Bounds bounds) {
        if (bag.jittering) {
            bag.jittering = false;
        }
        bag.falling = falling;
        bag.fallBeginCell = falling ? bounds.cell : null;
        move.speed = falling ? bag.fallSpeed : bag.moveSpeed;
        move.dig = falling;
        if (!move.dig && move.digging) {
            move.digging = false;
        }
        move.immaterial = !falling;
    }
}
