/*
 * Adds robbin behaviour on top of the monster rules: hitting terrain while running stops the
 * robbin and starts a recovery period. The same recovery step is reused by the monster handler
 * when a running robbin hits a bag.
 */
package com.cm.digger.unit.handlers.collision;

import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.handlers.mob.RobbinAccelerateHandler;
import com.cm.digger.unit.messages.UnitCollisionMessage;

import lorvario.common.gdx.unit.Unit;

public class RobbinCollisionHandler extends MobCollisionHandler {
    @Override
    protected void onTerrainCollision(Unit unit, UnitCollisionMessage message) {
        super.onTerrainCollision(unit, message);

        Robbin r = unit.get(Robbin.class);
        if (r.status == Robbin.Status.RUNNING) {
            enterRecovery(unit, r);
        }
    }

    /**
     * Halts the robbin, switches its status to RECOVERY, and schedules the shared recovery-end
     * callable after recoveryTime.
     */
    public static void enterRecovery(Unit unit, Robbin r) {
        Move move = unit.get(Move.class);
        move.speed = 0f;
        RobbinAccelerateHandler.updateStatus(unit, r, Robbin.Status.RECOVERY);
        unit.scheduleAfter(RobbinAccelerateHandler.recoveryEndCallable, unit, r.recoveryTime);
    }
}
