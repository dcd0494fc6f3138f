package com.cm.digger.unit.handlers;

import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.MoveSpeedModifierExpirationEvent;
import com.cm.digger.unit.events.MoveSpeedModifierUpdateEvent;
import com.cm.digger.unit.messages.ChangeSpeedMessage;

import lorvario.common.gdx.unit.Task;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.pool.PoolManager;

/**
 * Applies a speed modifier for a time. A new modifier of a type replaces the running one, so the
 * time starts again and the multipliers do not stack.
 */
public class ChangeSpeedHandler extends AbstractUnitMessageHandler<ChangeSpeedMessage> {
    @Autowired
    public PoolManager poolManager;

    final Callable.CP<Move.SpeedModifier> expirationNotificationCallable = new Callable.CP<Move.SpeedModifier>() {
        @Override
        public void call(Move.SpeedModifier modifier) {
            Unit unit = modifier.unit;
            modifier.expirationNotificationTask = null;
            unit.get(Move.class).speedModifierExpiringTypeFlags[modifier.type.ordinal()] = true;
            MoveSpeedModifierExpirationEvent event = unit.createEvent(MoveSpeedModifierExpirationEvent.class);
            event.speedModifier = modifier;
            unit.fireEvent(event);
        }
    };

    final Callable.CP<Move.SpeedModifier> expirationCallable = new Callable.CP<Move.SpeedModifier>() {
        @Override
        public void call(Move.SpeedModifier modifier) {
            Unit unit = modifier.unit;
            Move move = unit.get(Move.class);
            modifier.expirationTask = null;
            if (move.speedModifiers.remove(modifier)) {
                move.speedModifierTypeFlags[modifier.type.ordinal()] = false;
                move.speedModifierExpiringTypeFlags[modifier.type.ordinal()] = false;
                updateMultiplier(move);
                fireUpdate(unit, modifier, true);
                poolManager.put(modifier);
            }
        }
    };

    @Override
    public void handleUnitMessage(Unit unit, ChangeSpeedMessage message) {
        Move move = unit.get(Move.class);
        for (int i = move.speedModifiers.size() - 1; i >= 0; i--) {
            Move.SpeedModifier old = move.speedModifiers.get(i);
            if (old.type == message.type) {
                cancel(unit, old.expirationNotificationTask);
                cancel(unit, old.expirationTask);
                move.speedModifiers.remove(i);
                poolManager.put(old);
            }
        }

        Move.SpeedModifier modifier = poolManager.get(Move.SpeedModifier.class);
        modifier.type = message.type;
        modifier.multiplier = message.multiplier;
        modifier.unit = unit;
        modifier.expirationNotificationTask = message.expirationNotification > 0
                ? unit.scheduleAfter(expirationNotificationCallable, modifier, message.timeout - message.expirationNotification)
                : null;
        modifier.expirationTask = unit.scheduleAfter(expirationCallable, modifier, message.timeout);
        move.speedModifiers.add(modifier);
        move.speedModifierTypeFlags[message.type.ordinal()] = true;
        move.speedModifierExpiringTypeFlags[message.type.ordinal()] = false;
        updateMultiplier(move);
        fireUpdate(unit, modifier, false);
    }

    private void cancel(Unit unit, Task task) {
        if (task != null) {
            unit.cancelTask(task);
        }
    }

    private void updateMultiplier(Move move) {
        float multiplier = 1;
        for (int i = 0, n = move.speedModifiers.size(); i < n; i++) {
            multiplier *= move.speedModifiers.get(i).multiplier;
        }
        move.speedMultiplier = multiplier;
    }

    private void fireUpdate(Unit unit, Move.SpeedModifier modifier, boolean removed) {
        MoveSpeedModifierUpdateEvent event = unit.createEvent(MoveSpeedModifierUpdateEvent.class);
        event.speedModifier = modifier;
        event.removed = removed;
        unit.fireEvent(event);
        unit.fireNotificationEvent(DN.MOVE_SPEED_MULTIPLIER_CHANGED);
    }
}
