/*
 * Handles both firing and reloading of a shooter. Firing needs a charged shooter. It spawns a
 * bullet in the facing direction, or in every direction for four-way bullets, then uncharges the
 * shooter and schedules a reload message after ammoReloadingTime. A reload charges the shooter
 * again, or fires a charged-score event if it is already charged. The shared BulletInitializer
 * passes the shooter and direction to each new bullet unit, and sets it up according to the bullet
 * type.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.powerup.BulletType;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.components.Path;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.ShooterChargedScoreChangedEvent;
import com.cm.digger.unit.handlers.bullet.BulletSeekerCellCenterHandler;
import com.cm.digger.unit.handlers.bullet.BulletSeekerUpdatePathHandler;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.ShootMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

public class ShootHandler extends AbstractUnitMessageHandler<ShootMessage> {
    @Autowired
    public ApiHolder apiHolder;

    final BulletInitializer bulletInitializer = new BulletInitializer();

    @Override
    public void handleUnitMessage(Unit unit, ShootMessage message) {
        if (message.reload) {
            Shooter shooter = unit.get(Shooter.class);
            if (!shooter.charged) {
                shooter.charged = true;
                unit.fireNotificationEvent(DN.SHOOTER_CHARGED_CHANGED);
                // Once charged, any other pending reload messages are dropped.
                unit.removeScheduledMessages(ShootMessage.class);
            } else {
                // A reload that arrives while the shooter is already charged produces a score
                // event instead of a state change.
                ShooterChargedScoreChangedEvent event = unit.createEvent(ShooterChargedScoreChangedEvent.class);
                event.shooter = shooter;
                unit.fireEvent(event);
            }
        } else {
            Shooter shooter = unit.get(Shooter.class);
            if (shooter.charged) {
                Dir dir = unit.get(Orientation.class).dir;
                shoot(unit, dir);

                // four-way bullets are also fired in every other direction
                if (BulletType.FOURWAY == getBulletType(unit)) {
                    // Turns clockwise until it is back at the facing direction, so every other
                    // direction gets one shot.
                    Dir d = dir.rotateCw();
                    while (d != dir) {
                        shoot(unit, d);
                        d = d.rotateCw();
                    }
                }

                shooter.charged = false;
                // A single-shot bulletInfo is dropped only after the shots above, so those bullets
                // still use its type; later shots fall back to SIMPLE.
                if (shooter.bulletInfo != null && Boolean.TRUE.equals(shooter.bulletInfo.singleShot)) {
                    shooter.bulletInfo = null;
                    shooter.bulletType = BulletType.SIMPLE;
                }
                    ShootMessage reloadMessage = unit.createMessage(ShootMessage.class);
                    reloadMessage.reload = true;
                    unit.scheduleMessage(reloadMessage, shooter.ammoReloadingTime);

                unit.fireNotificationEvent(DN.SHOOTER_CHARGED_CHANGED);
            }
        }
    }

    private void shoot(Unit unit, Dir dir) {
        Bounds bounds = unit.get(Bounds.class);
        // Along the firing axis the bullet starts 0.1 inside the unit's leading edge; on the other
        // axis it starts at the cell center. For example, at x 5 with halfWidth 0.5 and vx 1, it
        // starts at x 5.4.
        float x = dir.isHorz() ? bounds.x + (bounds.halfWidth - 0.1f) * dir.vx : bounds.cell.x;
        float y = dir.isVert() ? bounds.y + (bounds.halfHeight - 0.1f) * dir.vy : bounds.cell.y;
        Cell cell = apiHolder.getWorldApi().getWorld().findCell(x, y);
        // No bullet is created when the start point lies in no cell.
        if (cell != null) {
            bulletInitializer.dir = dir;
            bulletInitializer.shooter = unit;
            apiHolder.getWorldApi().addUnit("bullet", x, y, bulletInitializer);
        }
    }

    /**
     * bulletInfo's type takes priority over shooter.bulletType, which takes priority over the
     * SIMPLE default.
     */
    BulletType getBulletType(Unit unit) {
        BulletType bulletType = BulletType.SIMPLE;
        Shooter shooter = unit.get(Shooter.class);
        if (shooter.bulletType != null) {
            bulletType = shooter.bulletType;
        }
        if (shooter.bulletInfo != null) {
            bulletType = shooter.bulletInfo.type;
        }
        return bulletType;
    }


    /**
     * A single instance is reused for every bullet: shooter and dir are set just before each
     * addUnit call, which receives it to initialize the new unit.
     */
    class BulletInitializer implements Callable.CP<Unit> {
        Unit shooter;
        Dir dir;

        private BulletInitializer() {}

        @Override
        public void call(Unit unit) {
            initBullet(unit);
        }

        public void initBullet(Unit unit) {
            assert shooter != null;
            assert dir != null;

            Orientation orientation = unit.get(Orientation.class);
            orientation.dir = dir;
            Bullet bullet = unit.get(Bullet.class);
            bullet.shooterRef = shooter.getRef();
            BulletType bulletType = getBulletType(shooter);
            bullet.bulletType = bulletType;
            // MAGIC bullets are immaterial with ephemeral bounds; SEEKER bullets get a Path and
            // the handlers that follow and update it; other types get no extra setup.
            switch (bulletType) {
                case MAGIC:
                    Move move = unit.get(Move.class);
                    move.immaterial = true;
                    Bounds bounds = unit.get(Bounds.class);
                    bounds.ephemeral = true;
                    break;
                case SEEKER:
                    unit.addComponent(Path.class);
                    unit.addHandler(SetPathHandler.class);
                    unit.addHandler(CellCenterPathHandler.class);
                    unit.addHandler(BulletSeekerCellCenterHandler.class);
                    unit.addHandler(BulletSeekerUpdatePathHandler.class);
                    break;
            }

            unit.postMessage(MoveMessage.class).dir = dir;
        }
    }
}
