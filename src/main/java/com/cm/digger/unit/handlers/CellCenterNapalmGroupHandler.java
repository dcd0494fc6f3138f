/*
 * When a napalm group unit reaches a cell center, it spreads napalm units outward from that cell
 * and then destroys the group. Spreading is a depth-first walk over cells that are not filled,
 * limited to group.radius steps. Each step adds spreadDelay to the spawn time, and every napalm
 * destroys itself after its lifeTime. The processed array is shared across calls and marks the
 * cells already visited in the current spread.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Napalm;
import com.cm.digger.unit.components.NapalmGroup;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.DestroyMessage;

import java.util.Arrays;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

public class CellCenterNapalmGroupHandler extends AbstractUnitMessageHandler<CellCenterMessage> {
    @Autowired
    public ApiHolder apiHolder;

    /**
     * Indexed by cell.index. It is grown only when the world has more cells than it holds, and it
     * is cleared at the start of each message.
     */
    boolean[] processed;

    Callable.CP<Cell> createNapalmCallback = new Callable.CP<Cell>() {
        @Override
        public void call(Cell cell) {
            createNapalm(cell);
        }

        public void createNapalm(Cell cell) {
            Unit napalm = apiHolder.getWorldApi().addUnit("napalm", cell);
            if (napalm != null) {
                napalm.scheduleMessage(DestroyMessage.class, napalm.get(Napalm.class).lifeTime);
            }
        }
    };

    @Override
    public void handleUnitMessage(Unit unit, CellCenterMessage message) {
        Cell cell = message.cell;
        if (processed == null || processed.length < cell.world.length) {
            processed = new boolean[cell.world.length];
        }
        Arrays.fill(processed, false);
        NapalmGroup group = unit.get(NapalmGroup.class);
        // The result is the latest spawn delay. For example, with radius 3 and spreadDelay 0.2,
        // the center spawns at 0, its neighbours at 0.2 and theirs at 0.4, so the group is
        // destroyed after 0.4.
        float spreadDelay = spreadNapalm(unit, cell, group.radius, 0, group.spreadDelay);
        // Spreading may leave the group unmanaged, in which case it is not destroyed again here.
        if (unit.managed()) {
            if (spreadDelay > 0) {
                unit.scheduleMessage(DestroyMessage.class, spreadDelay);
            } else {
                unit.sendMessage(DestroyMessage.class);
            }
        }
    }

    private float spreadNapalm(Unit unit, Cell cell, int radius, float delay, float delayStep) {
        assert !processed[cell.index];
        processed[cell.index] = true;
        // A filled cell is marked processed but gets no napalm and does not pass the spread on.
        if (!cell.isFilled()) {
            if (delay > 0) {
                unit.scheduleAfter(createNapalmCallback, cell, delay);
            } else {
                createNapalmCallback.call(cell);
                // If spawning napalm right away leaves the group unmanaged, spreading stops and no
                // destroy delay is reported.
                if (!unit.managed()) {
                    return 0;
                }
            }
            // With radius 1 only this cell gets napalm. Each neighbour is visited with one less
            // radius step and one more delay step.
            if (radius > 1) {
                float maxDelay = delay;
                for (int i = Dir.length() - 1; i >= 0; i--) {
                    Cell sibling = cell.findSiblingCell(Dir.valueOf(i));
                    if (sibling != null && !processed[sibling.index]) {
                        maxDelay = Math.max(maxDelay, spreadNapalm(unit, sibling, radius - 1, delay + delayStep, delayStep));
                    }
                }
                delay = maxDelay;
            }
        }
        return delay;
    }
}
