/*
 * Runs the same limiting pipeline as the float controller, but in fixed point: positions are
 * scaled by SCALE and compared as ints. There are a few differences. Void units are skipped. The
 * step ends at once when a collision removes this unit. A sibling cell filled toward us acts as an
 * edge that cannot be broken. lastMoveFrame is recorded, which update uses to detect a stalled
 * unit.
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

public class MoveControllerInt extends AbstractMoveController
{

	/**
	 * Fixed-point factor: 1.0 world unit is 100000, so 0.5 is 50000 and positions have 0.00001
	 * resolution.
	 */
	static final int SCALE = 100000;

	@Override
	protected void applyMove(Unit unit, float deltaTime, Move move, Bounds unitBounds)
	{
		StopReason stopReason = null;
		World world = move.world;
		
		int v;
		int pos;
		int half;
		int size;
		if (move.dir.isHorz()) {
			v = move.dir.vx;
			pos = floatToFixed(unitBounds.x);
			half = floatToFixed(unitBounds.halfWidth);
			size = floatToFixed((float) world.width);
		} else {
			v = move.dir.vy;
			pos = floatToFixed(unitBounds.y);
			half = floatToFixed(unitBounds.halfHeight);
			size = floatToFixed((float) world.height);
		}
		// E.g. speed 4, dt 0.05, v=1 gives 20000.
		int offset = floatToFixed(v * move.getCurrentSpeed() * deltaTime); 
		int edgePos = half * v;
		int edge = pos * v;
		int scaleHalf = floatToFixed(0.5f);
		Dir edgeDir = move.dir.inverse();
		int cellIndex;	
		
		int newPos = pos + offset;
		boolean moving = true;

		/* cell center */
		int centerCellIndex = floatToFixed((float) Cell.getCellIndex(fixedToFloat(v * scaleHalf + pos), v));
		// Despite its name, centerCellIndex holds the scaled center position: a center at 3
		// becomes 300000.
		if (centerCellIndex * v <= newPos * v) {
			stopReason = StopReason.CELL_CENTER;
			newPos = centerCellIndex;
		}

		/* world bounds */
		{
			int posEnd;
			// Example: width 10 gives size 1000000; with half 40000 and v=1, posEnd is 910000.
			if (v > 0)
				posEnd = (size - scaleHalf - half);
			else {
				posEnd = (half + - scaleHalf);
			}
			if (posEnd * v < newPos * v) {
				newPos = posEnd;
				moving = false;
				stopReason = StopReason.WORLD_BOUNDS;
			}
		}

		// cellIndex stays a plain cell index, not scaled; it is found from the leading edge
		// converted back to float.
		cellIndex = Cell.getCellIndex(fixedToFloat(pos + edgePos), v);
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
			int newPos2 = floatToFixed((float) cellIndex) - v * scaleHalf - edgePos;
			// Near boundary first: a unit with dig or breakEdges destroys the edge and keeps
			// going, otherwise it stops there.
			if (newPos2 * v >= edge && cell.isEdgeAt(edgeDir)
					&& newPos2 * v < newPos * v) {
				stopReason = StopReason.CELL_EDGE;
				newPos = newPos2;
				moving = false;
				if (move.dig || move.breakEdges) {
					apiHolder.getWorldApi().destroyCellEdge(cell, edgeDir);
					if (!move.digging) {
						if (move.dig) {
							updateDigging(unit, move, true);
						}
					}
					moving = true;
				}
			} else {
				newPos2 = floatToFixed((float) cellIndex) + v * scaleHalf - edgePos;
				
				/* invisible edge case, due to the sibling cell filled*/
				Cell cellSibling = cell.findSiblingCell(move.dir);
				// A sibling filled toward us blocks like an edge. Since nothing is destroyed in
				// that case, the unit stops even with dig or breakEdges set.
				boolean filledSibling = cellSibling == null ? false : cellSibling.isFilledFrom(edgeDir);
				
				if (newPos2 * v >= edge && (cell.isEdgeAt(move.dir) || filledSibling)
						&& newPos2 * v < newPos * v) {
					stopReason = StopReason.CELL_EDGE;
					newPos = newPos2;
					moving = false;
					if (!filledSibling && (move.dig || move.breakEdges)) {
						apiHolder.getWorldApi().destroyCellEdge(cell, move.dir);
						if (!move.digging && move.dig) {
							updateDigging(unit, move, true);
						}
						moving = true;
					}
				}
			}
		}

		if (!move.immaterial && cell != null && !cell.isEmpty()) {
			if (move.dig) {
				if (move.digging) {
					int newPos3 = floatToFixed(cell.getContentPos(move.dir)) - edgePos;
					if (edge <= newPos3 * v && newPos3 * v < newPos * v) {
						newPos = newPos3;
						moving = true;
						stopReason = StopReason.CELL_CONTENT_END;
					}
				} else {
					int newPos3 = floatToFixed(cell.getContentPos(edgeDir)) - edgePos;
					if (edge <= newPos3 * v && newPos3 * v < newPos * v) {
						newPos = newPos3;
						moving = true;
						stopReason = StopReason.CELL_CONTENT_BEGIN;
						updateDigging(unit, move, true);
					}
				}
			} else {
				int newPos3 = floatToFixed(cell.getContentPos(edgeDir)) - edgePos;
				if (edge <= newPos3 * v && newPos3 * v < newPos * v) {
					newPos = newPos3;
					moving = false;
					stopReason = StopReason.CELL_CONTENT_BEGIN;
				} else {
					moving = false;
				}
			}
		}

		int count = collisionUnits.size();		
		for (int i = 0; i < count; i++) {
			Unit unitOther = collisionUnits.get(i);
			// Void units in the list are skipped and never reach registerCollision.
			if (unitOther.isVoid()) {
				continue;
			}
			Bounds boundsOther = unitOther.get(Bounds.class);
			if (move.dir.isHorz()) {
				if (v * (unitBounds.x + v * unitBounds.halfWidth) < v
						* (boundsOther.x + v * boundsOther.halfWidth)
						&& unitBounds.intersectsVertically(boundsOther)) {
					int pos1 = floatToFixed(boundsOther.x - v * boundsOther.halfWidth) - edgePos;
					if (pos1 * v < newPos * v) {
						assert newPos != pos1;
						// The ref is read before the collision so survival can be checked
						// afterwards. If the unit was removed, return without writing bounds,
						// digging, messages or recursion.
						int unitRef = unit.getRef();
						apiHolder.getWorldApi().registerCollision(unit, unitBounds, move, unitOther, boundsOther, unitOther.getComponent(Move.class), collisionRigid);
						if (!apiHolder.getWorldApi().getUnitManager().containsUnit(unitRef)) {
							/* unit was removed as a result of the collision */
							return;
						}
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
					int pos1 = floatToFixed(boundsOther.y - v * boundsOther.halfHeight) - edgePos;
					if (pos1 * v < newPos * v) {
						assert newPos != pos1;
						int unitRef = unit.getRef();
						apiHolder.getWorldApi().registerCollision(unit, unitBounds, move, unitOther, boundsOther, unitOther.getComponent(Move.class), collisionRigid);
						if (!apiHolder.getWorldApi().getUnitManager().containsUnit(unitRef)) {
							/* unit was removed as a result of the collision */
							return;
						}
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

		int delta = newPos - pos;
		if (delta != 0) {
			if (move.dir.isHorz()) {
				unitBounds.x = fixedToFloat(newPos);
			} else {
				unitBounds.y = fixedToFloat(newPos);
			}

			// update reads this frame to tell a moving unit from a stalled one.
			unitBounds.lastMoveFrame = unit.getFrame();

			Cell bcell = DiggerUnitHelper.getCell(unitBounds, null, false);
			assert bcell != null;

			/* unit moved into another cell */
			if (unitBounds.cell != bcell) {
				apiHolder.getWorldApi().updateBoundsCell(unit, unitBounds,
						bcell);
			}
		}

		if (delta != 0 && move.digging) {
			assert cell != null;
			if (cell.isEmpty()) {
				updateDigging(unit, move, false);
			} else {
				// Measured in fixed point and converted back, because cell.excavation and
				// excavateCell work in world units.
				float dist = fixedToFloat(v * (newPos + edgePos - floatToFixed(cell.getPos(edgeDir))));
				if (dist > cell.excavation[edgeDir.index]) {
					apiHolder.getWorldApi().excavateCell(cell, edgeDir, dist);
					if (stopReason == StopReason.CELL_CONTENT_END) {
						updateDigging(unit, move, false);
					}
				}
			}
		}

		if (stopReason != null) {
			switch (stopReason) {
			case WORLD_BOUNDS:
			case CELL_EDGE:
			case CELL_CONTENT_BEGIN: {
				if (unit.containsHandler(UnitCollisionMessage.class)) {
					UnitCollisionMessage msg = unit.createMessage(UnitCollisionMessage.class);
					msg.bounds = unitBounds;
					unit.sendMessage(msg);
				}
			}
				break;

			case CELL_CENTER: {
				if (unit.containsHandler(CellCenterMessage.class)) {
					CellCenterMessage msg = unit.createMessage(CellCenterMessage.class);
					// Converts the scaled center back to a cell index to pick the cell.
					msg.cell = move.dir.isHorz() ? world.getCell((int)fixedToFloat(centerCellIndex), (int) unitBounds.y) : world.getCell((int) unitBounds.x, (int)fixedToFloat(centerCellIndex));
					unit.sendMessage(msg);
				}
			}
				break;
			}
		}

		/* time fix */
		if (moving && delta * v < offset * v) {
			// Float division gives the unused fraction. Example: offset 20000, delta 5000 gives
			// 0.75*deltaTime.
			float realDT = (1 - ((float)delta / (float)offset)) * deltaTime;
			assert realDT <= deltaTime;
			assert realDT > 0;

			/* threshold to avoid recursive loop */
			if (realDT > TIME_THRESHOLD) {
				update(unit, realDT, move);
			}
		}
	}
	
	/**
	 * Inverse of floatToFixed; e.g. 12346 gives 0.12346.
	 */
	private float fixedToFloat(int intValue) {
		return (float)intValue / SCALE;
	}
	
	/**
	 * Rounds to the nearest step; e.g. 0.123456 gives 12346. The int range limits positions to
	 * about ±21474 world units.
	 */
	private int floatToFixed(float floatValue) {
		return Math.round(floatValue * SCALE);
	}
	
}
