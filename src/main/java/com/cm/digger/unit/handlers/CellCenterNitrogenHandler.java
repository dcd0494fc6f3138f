/*
 * Acts when a nitrogen unit reaches a cell center: the nitrogen is queued for destruction and
 * every unit with a Freezable component is checked against the freeze radius. Each unit within
 * range is posted a FreezeMessage.
 */
package com.cm.digger.unit.handlers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Freezable;
import com.cm.digger.unit.components.Nitrogen;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.DestroyMessage;
import com.cm.digger.unit.messages.FreezeMessage;

import java.util.List;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class CellCenterNitrogenHandler extends AbstractUnitMessageHandler<CellCenterMessage> {
    @Autowired
    public ApiHolder apiHolder;

    @Override
    public void handleUnitMessage(Unit unit, CellCenterMessage message) {
        // freeze units within the freeze radius of this cell
        Nitrogen nitrogen = unit.get(Nitrogen.class);
        unit.postMessage(DestroyMessage.class);
        List<Unit> freezables = apiHolder.getWorldApi().getUnitManager().getUnits(Freezable.class);
        // Iterates from the end of the list, and only posts messages, so the list is not changed
        // while it is read.
        for (int i = freezables.size() - 1; i >= 0; i--) {
            Unit freezable = freezables.get(i);
            Bounds bounds = freezable.getComponent(Bounds.class);
            // Units without Bounds are skipped, which includes a unit in mid-teleport, since
            // TeleportHandler removes its Bounds for that time.
            if (bounds != null) {
                // The test is inclusive, so a unit exactly freezeRadius away is frozen.
                if (bounds.getDistanceTo(message.cell.x, message.cell.y) <= nitrogen.freezeRadius) {
                    freezable.postMessage(FreezeMessage.class);
                }
            }
        }
    }
}
