/*
 * Handles collisions for bags. A falling bag crushes units it lands on, a resting bag can be
 * shoved sideways by a pushing unit, and a push from below while it jitters postpones its fall.
 * Against terrain, a moving bag that is not falling is sent back the way it came.
 */
package com.cm.digger.unit.handlers.collision;

import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;

public class BagCollisionHandler extends AbstractCollisionHandler {

    @Override
    protected void onCollision(Unit unit, UnitCollisionMessage message) {
        Bag bagComp = unit.get(Bag.class);
        if (bagComp.falling) {
            // Crushes only solid, non-napalm units whose y is greater than the bag's; ephemeral
            // bounds and napalm are ignored.
            if (!message.otherBounds.ephemeral && !DiggerUnitHelper.isNapalm(message.otherUnit) && message.otherBounds.y > message.bounds.y) {
                message.otherMessages.add(DiggerUnitHelper.createDestroy(message.otherUnit, unit));
            }
        } else {
            Move otherMoveComp = message.otherUnit.getComponent(Move.class);
            if (otherMoveComp != null && otherMoveComp.bugPusher) {
                message.rigid.setValue(true);
                // The message's Move snapshots are preferred; the components are read only when
                // the message did not carry them.
                Move moveComp = message.move == null ? unit.get(Move.class) : message.move;
                Move otherMove = message.otherMove == null ? message.otherUnit.get(Move.class) : message.otherMove;
                // The bag follows only a horizontal push that differs from its own heading, so an
                // ongoing push posts no repeat MoveMessage.
                if (otherMove.dir != null && otherMove.dir.isHorz() && otherMove.dir != moveComp.dir) {
                    MoveMessage moveMessage = unit.postMessage(MoveMessage.class);
                    moveMessage.dir = otherMove.dir;
                }

                if (bagComp.jittering && otherMove.dir == Dir.N) {
                    // A push in direction N while jittering resets the fall to start jitterTime
                    // from now, so the bag keeps jittering while pushed.
                    bagComp.fallBeginTime = unit.getTime() + bagComp.jitterTime;
                }
            }
        }
    }

    @Override
    protected void onTerrainCollision(Unit unit, UnitCollisionMessage message) {
        Bag bag = unit.get(Bag.class);
        Move move = unit.get(Move.class);
        // A blocked horizontal slide bounces back by reversing the direction; a falling bag is
        // left to the fall logic.
        if (move.dir != null && !bag.falling) {
            MoveMessage m = unit.postMessage(MoveMessage.class);
            m.dir = move.dir.inverse();
        }
    }
}
