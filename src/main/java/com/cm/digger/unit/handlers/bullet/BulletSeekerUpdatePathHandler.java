/*
 * Steers a seeking bullet toward a mob: on each UpdatePathMessage it walks the manager's Mob units
 * from last to first and asks the world API for a path from the bullet's cell to each target. The
 * first target that yields a usable path gets a SetPathMessage sent to the bullet, and the search
 * stops there. The shared cells list is a scratch buffer reused across calls and emptied before
 * and after each attempt.
 */
package com.cm.digger.unit.handlers.bullet;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.SetPathMessage;
import com.cm.digger.unit.messages.UpdatePathMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class BulletSeekerUpdatePathHandler extends AbstractUnitMessageHandler<UpdatePathMessage> {

    @Autowired
    public ApiHolder apiHolder;

    /**
     * Reused buffer filled by findPath; it is copied into the outgoing message, so it can be
     * cleared once the message is built.
     */
    ArrayList<Cell> cells = new ArrayList<>(32);

    @Override
    public void handleUnitMessage(Unit unit, UpdatePathMessage message) {
        List<Unit> targetUnits = unit.getManager().getUnits(Mob.class);
        // Iterates backwards and stops at the first target that succeeds; if none succeeds, no
        // path message is sent and the bullet keeps its current path.
        for (int i = targetUnits.size() - 1; i >= 0; i--) {
            if (sendPathToTarget(unit, targetUnits.get(i))) {
                break;
            }
        }
    }

    private boolean sendPathToTarget(Unit unit, Unit target) {
        cells.clear();
        Move move = unit.get(Move.class);
        Bounds boundsComp = unit.get(Bounds.class);
        Cell targetCell = DiggerUnitHelper.getCell(target);
        // If the target's own cell is not empty, its secondary cell is tried instead, which may be
        // null and then counts as no path.
        if (!targetCell.isEmpty()) {
            targetCell = DiggerUnitHelper.getSecondaryCell(target);
        }
        boolean pathFound;
        if (targetCell != null) {
            pathFound = apiHolder.getWorldApi().findPath(boundsComp.cell, targetCell, boundsComp.prevCell, move.dig, cells);

            if (pathFound) {
                assert boundsComp.cell == cells.get(0);
                assert cells.size() > 1;
                Cell nextCell = cells.get(1);
                Dir nextDir = boundsComp.cell.getDirTo(nextCell);
                // Rejects paths whose first step reverses the current heading, e.g. a bullet
                // moving E whose path starts by going W; the next mob is then tried.
                if (move.dir != null && move.dir.inverse() == nextDir) {
                    //do not send a path that turns the bullet back
                    pathFound = false;
                }
            }
        } else {
            pathFound = false;
        }

        boolean sent;
        if (pathFound) {
            // A path of a single cell means the bullet already stands on the target cell, so
            // nothing is sent and the search moves on.
            sent = cells.size() > 1;
            if (sent) {
                assert Cell.isValidPath(cells);
                assert cells.get(0) == unit.get(Bounds.class).cell;
                SetPathMessage m = unit.createMessage(SetPathMessage.class);
                m.cells.addAll(cells);
                unit.sendMessage(m);
            }
        } else {
            sent = false;
        }
        cells.clear();
        return sent;
    }

}
