package com.cm.digger.unit.components;

import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorvario.common.gdx.unit.Task;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Bean;

public class Move extends WorldComponent {
    /** requested digger move direction; null value means do not change current direction */
    public Dir requestedDir;
    /** current digger move direction */
    public Dir dir;
    /** last value of {@link #dir} */
    public Dir lastDir;
    /** can be used to detect that mover was triggered to move this frame */
    public int dirUpdateFrame;
    /** enables/disables movement */
    public boolean stop;

    public boolean digging;
    /** # of cells mover has passed to make reversal */
    public float cellPartToReverse;
    public boolean breakEdges;
    /** at which speed digger moves */
    public float speed;
    /** at which speed digger digs */
    public float digSpeed;
    /** speed multiplier reflecting all currently applied {@link SpeedModifier}s */
    public float speedMultiplier = 1;
    public boolean dig;
    /** digger should pass through non-filled cells without breaking them */
    public boolean digNonFilled;
    /** immaterial movers are ignored by colliders */
    public boolean immaterial;
    /** mover should push bugs */
    public boolean bugPusher;

    /** means that some {@link SpeedModifier}s are applied to this entity */
    public final boolean[] speedModifierTypeFlags = new boolean[SpeedModifierType.values().length];
    /** some of the {@link SpeedModifier}s at given index are expiring */
    public final boolean[] speedModifierExpiringTypeFlags = new boolean[SpeedModifierType.values().length];
    /** active speed modifiers */
    public final List<SpeedModifier> speedModifiers = new ArrayList<SpeedModifier>();

    public enum SpeedModifierType {
        FREEZE, BOOST
    }

    @Bean(singleton = false)
    public static class SpeedModifier {
        public SpeedModifierType type;
        public float multiplier;
        public Unit unit;
        public Task expirationTask;
        public Task expirationNotificationTask;
    }

    @Override
    public void reset() {
        super.reset();
        speed = 0;
        digSpeed = 0;
        dir = null;
        dirUpdateFrame = 0;
        requestedDir = null;
        breakEdges = false;
        dig = false;
        immaterial = false;
        digNonFilled = false;
        lastDir = null;
        stop = false;
        digging = false;
        bugPusher = false;

        // The list and both flag arrays are cleared together, so the isSpeedModifier* queries
        // never report modifiers from a previous use.
        speedModifiers.clear();
        speedMultiplier = 1;
        Arrays.fill(speedModifierTypeFlags, false);
        Arrays.fill(speedModifierExpiringTypeFlags, false);
    }

    @Override
    public void assertState(Unit unit) {
        super.assertState(unit);

        // Monsters may have dig enabled only when their Mob is a hobbin.
        assert !DiggerUnitHelper.isMonster(unit) || !dig || unit.get(Mob.class).hobbin;
        // An active dig always needs a direction and requires dig to be enabled.
        assert !digging || digging && dir != null;
        assert !digging || dig;
    }

    public float getCurrentSpeed() {
        // The dig speed applies while digging. For example, digSpeed 2 with speedMultiplier 0.5
        // gives 1.
        return (digging ? digSpeed : speed) * speedMultiplier;
    }

    public boolean isSpeedModifierApplied(SpeedModifierType type) {
        // This reads a cached flag rather than scanning speedModifiers, so the flags must be kept
        // in step with the list.
        return speedModifierTypeFlags[type.ordinal()];
    }

    public boolean isSpeedModifierExpiring(SpeedModifierType type) {
        return speedModifierExpiringTypeFlags[type.ordinal()];
    }

}
