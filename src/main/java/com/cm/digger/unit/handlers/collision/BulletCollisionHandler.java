/*
 * Decides when a bullet destroys itself. Hitting terrain always destroys it with the
 * ground-collision reason. Hitting a unit destroys it unless one of the exemptions below applies.
 */
package com.cm.digger.unit.handlers.collision;

import com.cm.digger.model.powerup.BulletType;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.messages.DestroyMessage;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;

public class BulletCollisionHandler extends AbstractCollisionHandler {

    @Override
    protected void onCollision(Unit unit, UnitCollisionMessage message) {
        Bullet b = unit.get(Bullet.class);
        // Exempt: pickups, napalm and napalm groups, the bullet's own shooter, monsters and
        // bullets when piercing, any bullet when either side is magic, and bags when this bullet
        // is magic.
        if (!DiggerUnitHelper.isEmerald(message.otherUnit)
                && !DiggerUnitHelper.isGold(message.otherUnit)
                && !DiggerUnitHelper.isPowerUp(message.otherUnit)
                && !DiggerUnitHelper.isNapalm(message.otherUnit)
                && !DiggerUnitHelper.isNapalmGroup(message.otherUnit)
                && b.shooterRef != message.otherUnit.getRef()
                && (BulletType.PIERCING != b.bulletType || !(DiggerUnitHelper.isMonster(message.otherUnit) || DiggerUnitHelper.isBullet(message.otherUnit)))
                && !(DiggerUnitHelper.isBullet(message.otherUnit)
                && (BulletType.MAGIC == b.bulletType || BulletType.MAGIC == message.otherUnit.get(Bullet.class).bulletType))
                && !(BulletType.MAGIC == b.bulletType && DiggerUnitHelper.isBag(message.otherUnit))) {
            message.messages.add(DiggerUnitHelper.createDestroy(unit, message.otherUnit));
        }
    }

    @Override
    protected void onTerrainCollision(Unit unit, UnitCollisionMessage message) {
        DiggerUnitHelper.sendDestroy(unit, DestroyMessage.Reason.DESTROYED_BY_COLLISION_WITH_GROUND);
    }
}
