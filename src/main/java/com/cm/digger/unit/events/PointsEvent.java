package com.cm.digger.unit.events;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitEvent;

/**
 * Fired on the digger when it scores; unit is the item or monster that gave the points.
 */
public class PointsEvent extends AbstractUnitEvent {
    public static enum Type {
        MONSTER_KILL, EMERALD, EMERALD_COMBO_8, GOLD, POWER_UP
    }

    public int points;
    public Unit unit;
    public Type type;

    @Override
    public void reset() {
        super.reset();
        points = 0;
        unit = null;
        type = null;
    }
}
