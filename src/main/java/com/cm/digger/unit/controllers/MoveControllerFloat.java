/*
 * Moves a unit along move.dir in float world coordinates. applyMove takes the wanted position pos
 * + speed*dt and then limits it, in order, at the next cell center, the world bounds, cell edges,
 * cell content and other units. All comparisons are multiplied by v, so the same "less than" works
 * for both signs of direction. It then writes the limited position into Bounds, updates the bounds
 * cell, records digging progress and sends a message for the stop reason. If the unit may still
 * move but was cut short, the unused share of dt goes back through update, so a unit does not lose
 * speed at cell centers.
 */
package com.cm.digger.unit.controllers;

import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.UnitCollisionMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;

public class MoveControllerFloat extends AbstractMoveController
{

	@Override
	protected void applyMove(Unit unit, float dt, Move move, Bounds unitBounds)
	{
		StopReason stopReason = null;
		World world = move.world;
		int v;
		float pos;
		float half;
		float size;

		if (move.dir.isHorz()) {
			v = move.dir.vx;
			pos = unitBounds.x;
			half = unitBounds.halfWidth;
			size = world.width;
		} else {
			v = move.dir.vy;
			pos = unitBounds.y;
			half = unitBounds.halfHeight;
			size = world.height;
		}

		// Signed step; e.g. speed 4, dt 0.05, v=-1 gives -0.2.
		float offset = v * move.getCurrentSpeed() * dt;

		// edgePos is the signed offset from the center to the leading edge; edge is the current
		// position in v-normalised form, used as a floor so limits behind the unit are ignored.
		float edgePos = v * half;
		float edge = pos * v;
		Dir edgeDir = move.dir.inverse();
		int cellIndex;

		float newPos = pos + offset;
		boolean moving = true;

		/* cell center */
		float centerCellIndex = Cell.getCellIndex(v * 0.5f + pos, v);
		if (v * centerCellIndex <= v * newPos) {
			stopReason = StopReason.CELL_CENTER;
			newPos = centerCellIndex;
		}

		/* world bounds */
		{
			// Cells span index±0.5, so this is the farthest center position that keeps the leading
			// edge inside the world. Example: width 10, half 0.4, v=1 gives 9.1; v=-1 gives -0.1.
			float posEnd;
			if (v > 0)
				posEnd = (size * 1.0f - 0.5f - half);
			else {
				posEnd = (half + -0.5f);
			}
			if (v * posEnd < v * newPos) {
				newPos = posEnd;
				moving = false;
				stopReason = StopReason.WORLD_BOUNDS;
			}
		}

		// Cell holding the leading edge; null when the index is outside the world.
		cellIndex = Cell.getCellIndex(pos + edgePos, v);
		Cell cell;
		if (move.dir.isHorz()) {
			cell = world.isValidIndexX(cellIndex) ? world.getCell(cellIndex,
					(int) unitBounds.y) : null;
		} else {
			cell = world.isValidIndexY(cellIndex) ? world.getCell(
					(int) unitBounds.x, cellIndex) : null;
		}

		if (!move.immaterial && cell != null) {
			/* cell boundary */
			float newPos2 = cellIndex - 0.5f * v - edgePos;
			// Checks the edge cell's near boundary first, then its far one. With dig or breakEdges
			// the edge is destroyed and the unit keeps going; otherwise it stops against it.
			if (newPos2 * v >= edge && cell.isEdgeAt(edgeDir)
					&& newPos2 * v < newPos * v) {
				stopReason = StopReason.CELL_EDGE;
				newPos = newPos2;
				moving = false;
				if (move.dig || move.breakEdges) {
					apiHolder.getWorldApi().destroyCellEdge(cell, edgeDir);
					if (move.dig && !move.digging) {
						updateDigging(unit, move, true);
					}
					moving = true;
				}
			} else {
				newPos2 = cellIndex + 0.5f * v - edgePos;
				if (newPos2 * v >= edge && cell.isEdgeAt(move.dir)
						&& newPos2 * v < newPos * v) {
					stopReason = StopReason.CELL_EDGE;
					newPos = newPos2;
					moving = false;
					if (move.dig || move.breakEdges) {
						apiHolder.getWorldApi().destroyCellEdge(cell, move.dir);
						if (move.dig && !move.digging) {
							updateDigging(unit, move, true);
						}
						moving = true;
					}
				}
			}
		}

		// Diggers go into content (CELL_CONTENT_BEGIN switches digging on) and run to its far side
		// (CELL_CONTENT_END). Other units stop where content starts, and are marked not moving
		// even when the content lies beyond this step.
		if (!move.immaterial && cell != null && !cell.isEmpty()) {
			if (move.dig) {
				if (move.digging) {
					float newPos3 = cell.getContentPos(move.dir) - edgePos;
					if (edge <= newPos3 * v && newPos3 * v < newPos * v) {
						newPos = newPos3;
						moving = true;
						stopReason = StopReason.CELL_CONTENT_END;
					}
				} else {
					float newPos3 = cell.getContentPos(edgeDir) - edgePos;
					if (edge <= newPos3 * v && newPos3 * v < newPos * v) {
						newPos = newPos3;
						moving = true;
						stopReason = StopReason.CELL_CONTENT_BEGIN;
						updateDigging(unit, move, true);
					}
				}
			} else {
				float newPos3 = cell.getContentPos(edgeDir) - edgePos;
				if (edge <= newPos3 * v && newPos3 * v < newPos * v) {
					newPos = newPos3;
					moving = false;
					stopReason = StopReason.CELL_CONTENT_BEGIN;
				} else {
					moving = false;
				}
			}
		}

		// Only units whose leading edge is ahead of ours and that overlap on the cross axis count.
		// pos1 puts our leading edge against their trailing edge, and registerCollision decides
		// through collisionRigid whether that blocks.
		int count = collisionUnits.size();
		for (int i = 0; i < count; i++) {
			Unit unitOther = collisionUnits.get(i);
			Bounds boundsOther = unitOther.get(Bounds.class);
			if (move.dir.isHorz()) {
				if (v * (unitBounds.x + v * unitBounds.halfWidth) < v
						* (boundsOther.x + v * boundsOther.halfWidth)
						&& unitBounds.intersectsVertically(boundsOther)) {
					float pos1 = boundsOther.x - v * boundsOther.halfWidth
							- edgePos;
					if (v * pos1 < v * newPos) {
						assert newPos != pos1;
						apiHolder.getWorldApi().registerCollision(unit,
								unitBounds, move, unitOther, boundsOther,
								unitOther.getComponent(Move.class),
								collisionRigid);
						if (moving) {
							moving = !collisionRigid.getValue();
						}
						if (collisionRigid.getValue()) {
							stopReason = StopReason.UNIT_COLLISION;
							newPos = pos1;
						}
					}
				}
			} else {
				if (v * (unitBounds.y + v * unitBounds.halfHeight) < v
						* (boundsOther.y + v * boundsOther.halfHeight)
						&& unitBounds.intersectsHorizontally(boundsOther)) {
					float pos1 = boundsOther.y - v * boundsOther.halfHeight
							- edgePos;
					if (v * pos1 < v * newPos) {
						assert newPos != pos1;
						apiHolder.getWorldApi().registerCollision(unit,
								unitBounds, move, unitOther, boundsOther,
								unitOther.getComponent(Move.class),
								collisionRigid);
						if (moving) {
							moving = !collisionRigid.getValue();
						}
						if (collisionRigid.getValue()) {
							stopReason = StopReason.UNIT_COLLISION;
							newPos = pos1;
						}
					}
				}
			}
		}

		float delta = newPos - pos;
		if (delta != 0f) {
			if (delta * offset < 0) {
				/* movement against the offset direction counts as none */
				delta = 0;
			}
			assert delta * offset >= 0;

			if (move.dir.isHorz()) {
				unitBounds.x = newPos;
			} else {
				unitBounds.y = newPos;
			}

			// Cell the unit now belongs to after the move, used to detect a cell change.
			Cell bcell = DiggerUnitHelper.getCell(unitBounds, null, false);
			assert bcell != null;

			/* unit moved into another cell */
			if (unitBounds.cell != bcell) {
				apiHolder.getWorldApi().updateBoundsCell(unit, unitBounds,
						bcell);
			}
		}

		// dist is how far the leading edge has gone past cell.getPos(edgeDir). Example: v=1,
		// newPos 3.3, edgePos 0.4, getPos 3.5 gives dist 0.2. Excavation is reported only when it
		// grows past the stored value.
		if (delta != 0f && move.digging) {
			assert cell != null;
			if (cell.isEmpty()) {
				updateDigging(unit, move, false);
			} else {
				float dist = v * (newPos + edgePos - cell.getPos(edgeDir));
				if (dist > cell.excavation[edgeDir.index]) {
					apiHolder.getWorldApi().excavateCell(cell, edgeDir, dist);
					if (stopReason == StopReason.CELL_CONTENT_END) {
						updateDigging(unit, move, false);
					}
				}
			}
		}

		// Blocking reasons send UnitCollisionMessage and a center sends CellCenterMessage;
		// UNIT_COLLISION and CELL_CONTENT_END send nothing here.
		if (stopReason != null) {
			switch (stopReason) {
			case WORLD_BOUNDS:
			case CELL_EDGE:
			case CELL_CONTENT_BEGIN: {
				if (unit.containsHandler(UnitCollisionMessage.class)) {
					UnitCollisionMessage msg = unit
							.createMessage(UnitCollisionMessage.class);
					msg.bounds = unitBounds;
					unit.sendMessage(msg);
				}
			}
				break;

			case CELL_CENTER: {
				if (unit.containsHandler(CellCenterMessage.class)) {
					CellCenterMessage msg = unit
							.createMessage(CellCenterMessage.class);
					msg.cell = move.dir.isHorz() ? world.getCell((int) centerCellIndex,
							(int) unitBounds.y) : world.getCell(
							(int) unitBounds.x, (int) centerCellIndex);
					unit.sendMessage(msg);
				}
			}
				break;
			}
		}

		/* time fix */
		if (moving && delta * v < offset * v) {
			// Unused share of dt. Example: offset 0.2, delta 0.05 gives 0.75*dt. The nested update
			// also re-runs the stop and request handling.
			float realDT = (1 - (delta / offset)) * dt;

			assert realDT <= dt;
			assert realDT > 0;

			/* threshold to avoid recursive loop */
			if (realDT > TIME_THRESHOLD) {
				update(unit, realDT, move);
			}
		}
	}
}
