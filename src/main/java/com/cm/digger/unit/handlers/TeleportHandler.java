/*
 * Runs a three-stage teleport cycle: READY, TELEPORTING, CHARGING, then READY again. A teleport
 * message is accepted only when the unit is READY. The unit's Bounds are then saved into the
 * Teleportable rect and removed along with its move controller, so the unit is out of the world
 * for teleportTime. The end callback restores the bounds at the target cell and starts the charge,
 * and the charge callback marks the unit ready again. Both callbacks are stored in fields and
 * scheduled on the unit.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Teleportable;
import com.cm.digger.unit.controllers.MoveControllerInt;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.messages.SetPathMessage;
import com.cm.digger.unit.messages.TeleportMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

public class TeleportHandler extends AbstractUnitMessageHandler<TeleportMessage> {
    @Autowired
    public ApiHolder apiHolder;

    private final Callable.CP<Unit> teleportEndCallable = new Callable.CP<Unit>() {
        @Override
        public void call(Unit unit) {
            onTeleportEnd(unit);
        }

        public void onTeleportEnd(Unit unit) {
            // A unit that stopped being managed during the teleport is not restored.
            if (unit.managed()) {
                Teleportable teleportable = unit.get(Teleportable.class);
                assert teleportable.status == Teleportable.Status.TELEPORTING;
                assert teleportable.cellFrom != null;
                assert teleportable.cellTo != null;
                // The saved rect gives the bounds back their size, and the position is then moved
                // to the target cell before the world registers the bounds again.
                Bounds bounds = unit.addComponent(Bounds.class);
                bounds.readFrom(teleportable.rect);
                bounds.x = teleportable.cellTo.x;
                bounds.y = teleportable.cellTo.y;
                apiHolder.getWorldApi().initBounds(unit, bounds);
                teleportable.cellFrom = null;
                teleportable.cellTo = null;
                unit.addController(MoveControllerInt.class);
                setStatus(unit, teleportable, Teleportable.Status.CHARGING);
                unit.scheduleAfter(chargeEndCallable, teleportable.chargeTime);
            }
        }
    };

    private final Callable.CP<Unit> chargeEndCallable = new Callable.CP<Unit>() {
        @Override
        public void call(Unit unit) {
            onChargeEnd(unit);
        }

        public void onChargeEnd(Unit unit) {
            Teleportable teleportable = unit.get(Teleportable.class);
            assert teleportable.status == Teleportable.Status.CHARGING;
            setStatus(unit, teleportable, Teleportable.Status.READY);
        }
    };

    @Override
    public void handleUnitMessage(Unit unit, TeleportMessage message) {
        Teleportable teleportable = unit.get(Teleportable.class);
        // A message that arrives while teleporting or charging is ignored.
        if (teleportable.status == Teleportable.Status.READY) {
            Bounds bounds = unit.get(Bounds.class);
            teleportable.cellFrom = bounds.cell;
            teleportable.cellTo = message.cell;
            setStatus(unit, teleportable, Teleportable.Status.TELEPORTING);
            bounds.writeTo(teleportable.rect);
            unit.removeComponent(bounds);
            unit.removeController(MoveControllerInt.class);
            // A unit that follows paths is sent an empty SetPathMessage before it leaves.
            if (unit.containsHandler(SetPathMessage.class)) {
                unit.sendMessage(SetPathMessage.class);
            }
            unit.scheduleAfter(teleportEndCallable, teleportable.teleportTime);
        }
    }

    private void setStatus(Unit unit, Teleportable teleportable, Teleportable.Status status) {
        // Every status change must differ from the current one, and each one fires a notification.
        assert teleportable.status != status;
        teleportable.status = status;
        unit.fireNotificationEvent(DN.TELEPORTABLE_STATUS_CHANGED);
    }
}
