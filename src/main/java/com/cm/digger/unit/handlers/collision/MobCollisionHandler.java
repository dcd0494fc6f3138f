/*
 * Collision rules for monsters. Against the digger the monster dies when the digger is angry or
 * the monster is frozen; against another monster it builds anger and may speed up to overtake;
 * against a bag it either breaks it or builds anger; cherries are consumed. Terrain contact asks
 * for a new path unless the monster digs or path updates are disabled.
 */
package com.cm.digger.unit.handlers.collision;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.messages.UpdatePathMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Autowired;

public class MobCollisionHandler extends AbstractCollisionHandler {

    @Autowired
    public ApiHolder apiHolder;

    @Override
    protected void onCollision(Unit unit, UnitCollisionMessage message) {
        assert DiggerUnitHelper.isMonster(unit);
        if (DiggerUnitHelper.isDigger(message.otherUnit)) {
            Digger digger = message.otherUnit.get(Digger.class);
            if (digger.angry || DiggerUnitHelper.isFrozen(unit)) {
                if (digger.angry) {
                    // Counts monsters the angry digger has killed during the current anger mode.
                    digger.angerModeMobs++;
                }
                message.messages.add(DiggerUnitHelper.createDestroy(unit, message.otherUnit));
            }
        } else if (DiggerUnitHelper.isMonster(message.otherUnit)) {
            // Monster contacts count only when neither side is slowed by a freeze modifier.
            boolean freezeFriendly = (!message.move.isSpeedModifierApplied(Move.SpeedModifierType.FREEZE) &&
                    !message.otherMove.isSpeedModifierApplied(Move.SpeedModifierType.FREEZE));

            if (freezeFriendly) {
                Mob mob = unit.get(Mob.class);
                // Anger grows only when the contact also happened on the previous frame, so a
                // single brush adds nothing; the frame is recorded at the end of this branch.
                if (mob.monsterCollisionLastFrame == unit.getFrame() - 1) {
                    if (!DiggerUnitHelper.isHobbin(unit)) {
                        // Hobbins are excluded from this anger gain; the world API adds the
                        // frame's dt to the mob's counter.
                        apiHolder.getWorldApi().incrementAngerCounter(unit, mob, unit.getDt());
                    }

                    //TURNINESS, Mob.turnSpeed
                    if (!mob.turnSpeedSet) {
                        if (message.move.dir != null && message.otherMove.dir == message.move.dir) {
                            Dir dir = message.move.dir;
                            float crossAxisCoord = (dir.isHorz() ? message.bounds.x : message.bounds.y);
                            float crossOtherAxisCoord = (dir.isHorz() ? message.otherBounds.x : message.otherBounds.y);
                            float diff = crossAxisCoord - crossOtherAxisCoord;
                            float diff2 = dir.isHorz() ? (float) dir.vx : dir.vy;
                            // With both moving the same way, a negative product means this monster
                            // trails the other; e.g. heading E (vx 1), x 3 versus 5 gives diff -2,
                            // so it switches to turnSpeed, once per mob.
                            if (diff != 0f && diff2 * diff < 0f) {
                                unit.get(Move.class).speed = mob.turnSpeed;
                                mob.turnSpeedSet = true;
                            }
                        }
                    }
                }
                mob.monsterCollisionLastFrame = unit.getFrame();
            }
        } else if (DiggerUnitHelper.isBag(message.otherUnit)) {
            Bag bagComp = message.otherUnit.get(Bag.class);
            // A resting bag is broken by a hobbin, or a mob flagged hobbin, and stops blocking it.
            if (!bagComp.falling && (DiggerUnitHelper.isHobbin(unit) || unit.get(Mob.class).hobbin)) {
                message.otherMessages.add(DiggerUnitHelper.createDestroy(message.otherUnit, unit));
                message.rigid.setValue(false);
            } else {
                // Anger builds against a bag only when the monster did not move in the previous
                // frame, meaning it is stuck.
                if (message.bounds.lastMoveFrame < unit.getFrame() - 1) {
                    Mob mob = unit.get(Mob.class);
                    apiHolder.getWorldApi().incrementAngerCounter(unit, mob, unit.getDt());
                }

                if (DiggerUnitHelper.isRobbin(unit)) {
                    Robbin r = unit.get(Robbin.class);
                    if (r.status == Robbin.Status.RUNNING) {
                        // A running robbin that hits a bag stops and recovers, just as it does
                        // against terrain.
                        RobbinCollisionHandler.enterRecovery(unit, r);
                    }
                }
            }
        } else if (DiggerUnitHelper.isCherry(message.otherUnit)) {
            message.otherMessages.add(DiggerUnitHelper.createDestroy(message.otherUnit, unit));
            message.rigid.setValue(false);
        }
    }

    @Override
    protected void onTerrainCollision(Unit unit, UnitCollisionMessage message) {
        Move move = unit.get(Move.class);
        Mob mob = unit.get(Mob.class);

        // Digging monsters go through terrain, so only non-digging ones need a new route.
        if (!move.dig && !mob.pathUpdateDisabled) {
            unit.postMessage(UpdatePathMessage.class);
        }
    }

}
