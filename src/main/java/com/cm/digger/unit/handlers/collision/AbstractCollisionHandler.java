package com.cm.digger.unit.handlers.collision;

import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.BulletAware;
import com.cm.digger.unit.components.EmeraldCollector;
import com.cm.digger.unit.components.Freezable;
import com.cm.digger.unit.components.GoldCollector;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.NapalmAware;
import com.cm.digger.unit.components.PowerUpCollector;
import com.cm.digger.unit.events.ItemCollectedEvent;
import com.cm.digger.unit.messages.ApplyPowerUpMessage;
import com.cm.digger.unit.messages.DestroyMessage;
import com.cm.digger.unit.messages.FreezeMessage;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

/**
 * Shared entry point for every collision handler: a collision with no other unit goes to
 * onTerrainCollision, while a collision with a unit first runs the common pickup and hazard rules
 * below and then always calls onCollision. Replies are not applied directly; they are queued on
 * message.messages for this unit and message.otherMessages for the other unit, and message.rigid
 * is set to decide whether the two bodies block each other. Only the first matching branch of the
 * chain runs, so a unit counts as one kind of item or hazard.
 */
public abstract class AbstractCollisionHandler extends AbstractUnitMessageHandler<UnitCollisionMessage> {

    @Override
    public final void handleUnitMessage(Unit unit, UnitCollisionMessage message) {
        if (message.otherUnit == null) {
            onTerrainCollision(unit, message);
        } else {
            if (DiggerUnitHelper.isEmerald(message.otherUnit) && unit.getComponent(EmeraldCollector.class) != null) {
                EmeraldCollector e = unit.get(EmeraldCollector.class);
                e.count++;
                // Builds a combo from adjacent pickups: emerald at A, then its sibling B gives
                // combo 2, a third at a distant cell resets it to 1. The first emerald, with
                // lastCell null, also starts at 1.
                if (e.lastCell != null && e.lastCell.isSiblingFor(message.otherBounds.cell)) {
                    e.combo++;
                } else {
                    e.combo = 1;
                }

                e.lastCell = message.otherBounds.cell;

                ItemCollectedEvent otherEvent = unit.createEvent(ItemCollectedEvent.class);
                otherEvent.itemUnit = message.otherUnit;
                otherEvent.collectorUnit = unit;
                unit.fireEvent(otherEvent);

                // The emerald is destroyed through the other unit's queue, so it disappears after
                // the collision is resolved rather than mid-dispatch.
                message.otherMessages.add(message.otherUnit.createMessage(DestroyMessage.class));

            } else if (DiggerUnitHelper.isGold(message.otherUnit) && unit.getComponent(GoldCollector.class) != null) {
                GoldCollector collector = unit.get(GoldCollector.class);
                collector.count++;

                ItemCollectedEvent otherEvent = unit.createEvent(ItemCollectedEvent.class);
                otherEvent.itemUnit = message.otherUnit;
                otherEvent.collectorUnit = unit;
                unit.fireEvent(otherEvent);

                // Gold fires a second ItemCollectedEvent on the gold unit itself, so listeners on
                // either side see the pickup.
                ItemCollectedEvent selfEvent = unit.createEvent(ItemCollectedEvent.class);
                selfEvent.itemUnit = message.otherUnit;
                selfEvent.collectorUnit = unit;
                selfEvent.itemUnit.fireEvent(selfEvent);

                message.otherMessages.add(message.otherUnit.createMessage(DestroyMessage.class));
            } else if (DiggerUnitHelper.isPowerUp(message.otherUnit) && unit.getComponent(PowerUpCollector.class) != null) {
                // The power-up is applied to the collector by a queued message that references the
                // power-up unit, which is itself queued for destruction below.
                ApplyPowerUpMessage applyPowerUpMessage = unit.createMessage(ApplyPowerUpMessage.class);
                applyPowerUpMessage.powerUpUnit = message.otherUnit;
                message.messages.add(applyPowerUpMessage);

                ItemCollectedEvent otherEvent = unit.createEvent(ItemCollectedEvent.class);
                otherEvent.itemUnit = message.otherUnit;
                otherEvent.collectorUnit = unit;
                unit.fireEvent(otherEvent);

                ItemCollectedEvent selfEvent = message.otherUnit.createEvent(ItemCollectedEvent.class);
                selfEvent.itemUnit = message.otherUnit;
                selfEvent.collectorUnit = unit;
                message.otherUnit.fireEvent(selfEvent);

                message.otherMessages.add(message.otherUnit.createMessage(DestroyMessage.class));
            } else if (DiggerUnitHelper.isBag(message.otherUnit)) {
                Move unitMove = unit.getComponent(Move.class);
                // Only a mover flagged bugPusher makes bag contact rigid; other units leave rigid
                // at whatever value it already holds.
                if (unitMove != null && unitMove.bugPusher) {
                    message.rigid.setValue(true);
                }
            } else if (DiggerUnitHelper.isBullet(message.otherUnit) && unit.containsComponent(BulletAware.class)) {
                Bullet otherBullet = message.otherUnit.get(Bullet.class);
                // A bullet hurts neither its own shooter nor another bullet; in those cases the
                // contact is made non-rigid so the bullet passes through.
                if (otherBullet.shooterRef != unit.getRef() && !DiggerUnitHelper.isBullet(unit)) {
                    switch (otherBullet.bulletType) {
                        case FREEZING:
                            Freezable freezable = unit.getComponent(Freezable.class);
                            if (freezable != null) {
                                message.messages.add(unit.createMessage(FreezeMessage.class));
                            }
                            break;
                        // No message is queued here for explosive hits; explosive bullets act
                        // through their own destruction.
                        case EXPLOSIVE:
                            break;
                        default:
                            message.messages.add(DiggerUnitHelper.createDestroy(unit, message.otherUnit));
                            break;
                    }
                } else {
                    message.rigid.setValue(false);
                }
            } else if (DiggerUnitHelper.isNapalm(message.otherUnit) && unit.containsComponent(NapalmAware.class)) {
                // Touching napalm destroys only units carrying NapalmAware.
                message.messages.add(DiggerUnitHelper.createDestroy(unit, message.otherUnit));
            }
            onCollision(unit, message);
        }
    }

    protected abstract void onCollision(Unit unit, UnitCollisionMessage message);

    protected abstract void onTerrainCollision(Unit unit, UnitCollisionMessage message);

}
