/*
 * Moves a unit one frame at a time along a single grid direction. update first handles a stop
 * flag, then settles a pending requested direction, and then hands the actual step to a subclass's
 * applyMove. A requested turn is taken only when DiggerUnitHelper.canMoveTo allows it. If it is
 * refused, a standing unit picks a facing from where it sits between two cells, and a moving unit
 * that has stalled turns back. changeDirection is the one place that writes move.dir and announces
 * the change. The collision list and the nesting depth are instance state shared by nested update
 * calls made from applyMove.
 */
package com.cm.digger.unit.controllers;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.powerup.BulletType;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.util.ArrayList;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.ComponentAwareUnitController;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Holder;

public abstract class AbstractMoveController extends
		ComponentAwareUnitController<Move> {

	/**
	 * Why applyMove cut the step short this frame; subclasses use it to choose which message to
	 * send and whether digging ends.
	 */
	static enum StopReason {
		WORLD_BOUNDS, CELL_CENTER, CELL_EDGE, CELL_CONTENT_BEGIN, CELL_CONTENT_END, UNIT_COLLISION
	}

	/**
	 * Smallest leftover time, in dt units, for which applyMove calls update again; smaller
	 * remainders are dropped so the recursion ends.
	 */
	final static float TIME_THRESHOLD = 0.002f;

	/**
	 * Callers must pass the opposite of the current flag (asserted), and may switch digging on
	 * only when move.dig is set.
	 */
	public static void updateDigging(Unit unit, Move move, boolean digging) {
		assert !digging || move.dig;
		assert move.digging ^ digging;

		move.digging = digging;
		unit.fireNotificationEvent(DN.MOVE_DIGGING_CHANGED);
	}

	@Autowired
	protected ApiHolder apiHolder;

	/**
	 * Depth of nested update calls made by applyMove's time fix; 0 means the outermost call, which
	 * alone fills and clears collisionUnits.
	 */
	private int stackSize = 0;
	/**
	 * Units that may block this one, fetched from the world API by the outermost update and reused
	 * by nested calls in the same frame.
	 */
	ArrayList<Unit> collisionUnits = new ArrayList<Unit>(8);
	/**
	 * Output slot that registerCollision fills: true means the collision blocks the mover.
	 */
	Holder<Boolean> collisionRigid = new Holder.Impl<Boolean>(Boolean.valueOf(false));

	/**
	 * A null dir means stop while keeping the current facing; requested=true also drops
	 * move.requestedDir. The state changes and MOVE_DIR_CHANGED run only when dir differs from
	 * move.dir.
	 */
	protected void changeDirection(Unit unit, Move move, Orientation orient,
			Dir dir, boolean requested) {
		if (dir != null) {
			orient.dir = dir;
		}

		if (requested) {
			move.requestedDir = null;
		}

		if (move.dir != dir) {

			// Seeker bullets have a turn budget from the model settings. Once it is spent, the
			// request is dropped and the facing is put back to the travel direction, so the bullet
			// keeps going straight.
			if (DiggerUnitHelper.isBullet(unit) && move.dir != null) {
				Bullet bullet = unit.getComponent(Bullet.class);
				if (bullet.bulletType == BulletType.SEEKER) {
					if (bullet.seekerTurnCount >= apiHolder.getWorldApi()
							.getRootInfo().modelSettings.worldNumOfMaxSeekerTurns) {
						move.requestedDir = null;
						orient.dir = move.dir;
						return;
					}
					if (dir != move.dir) {
						bullet.seekerTurnCount++;
					}
				}
			}

			// Any change of direction ends digging; applyMove switches it on again when it meets
			// cell content.
			if (move.digging) {
				updateDigging(unit, move, false);
			}
			// lastDir keeps the last non-null direction, so a stop does not erase it.
			if (move.dir != null) {
				move.lastDir = move.dir;
			}
			move.dir = dir;
			move.dirUpdateFrame = unit.getFrame();
			unit.fireNotificationEvent(DN.MOVE_DIR_CHANGED);
		}
	}

	@Override
	public final void update(Unit unit, float dt, Move move) {

		/* stopping */
		if (move.stop) {
			// Passes requested=true so that a stop also cancels any pending turn request.
			changeDirection(unit, move, unit.get(Orientation.class), null, true);
			move.stop = false;
		}

		// Idle with no request: applyMove must never see a null dir, so return here.
		if (move.dir == null && move.requestedDir == null) {
			return;
		}

		/* request approve */
		if (move.requestedDir != null) {
			Bounds bounds = unit.get(Bounds.class);
			Orientation orient = unit.get(Orientation.class);

			if (DiggerUnitHelper.canMoveTo(bounds, move.requestedDir)) {
				changeDirection(unit, move, orient, move.requestedDir, true);
			} else {
				/* not approved */
				if (move.dir == null) {
					/* not moving at the moment */
					assert orient.dir != null;

					/* just look direction */
					Cell cellSecondary = DiggerUnitHelper
							.getSecondaryCell(bounds);

					// Between two cells: part is the fraction of the way from cell1 to cell2 along
					// the facing axis. Example: cell1.x=3, cell2.x=4, bounds.x=3.2 gives part 0.2;
					// with cellPartToReverse 0.5 the unit turns back toward the nearer cell.
					if (cellSecondary != null) {
						Cell cell1 = DiggerUnitHelper.getBeginCell(
								bounds.cell, cellSecondary, orient.dir);
						Cell cell2 = DiggerUnitHelper.getEndCell(bounds.cell,
								cellSecondary, orient.dir);
						float pos1;
						float pos2;
						float pos;

						if (orient.dir.isHorz()) {
							pos1 = cell1.x;
							pos2 = cell2.x;
							pos = bounds.x;
						} else {
							pos1 = cell1.y;
							pos2 = cell2.y;
							pos = bounds.y;
						}

						float part = (pos - pos1) / (pos2 - pos1);

						Dir dir = orient.dir;
						if (part < move.cellPartToReverse) {
							dir = orient.dir.inverse();
						} else {
							if (move.dir != null
									&& unit.getFrame() > bounds.lastMoveFrame - 2) {
								dir = orient.dir.inverse();
							}
						}
						changeDirection(unit, move, orient, dir, false);
					} else {
						// Aligned with a single cell: start moving in the current facing.
						changeDirection(unit, move, orient, orient.dir,
								false);
					}
				} else {
					/* moving at the moment */

					/*
					 * if unit's not moving last 1 frame, maybe it is stuck =>
					 * turn back
					 */
					if (bounds.lastMoveFrame >= unit.getFrame() - 1) {
						// unit is moving
					} else {
						// unit stops
						if (move.dirUpdateFrame < unit.getFrame()) {
							// Still moving but not displaced for over a frame, and the direction
							// was not changed this frame: reverse. Example: at frame 10,
							// lastMoveFrame 8 reverses; lastMoveFrame 9 counts as moving.
							changeDirection(unit, move, orient,
									orient.dir.inverse(), false);
						} else {
							// unit just has updated dir during last frame, wait
						}
					}
				}

			}
		}

		if (move.dir != null) {
			Bounds bounds = unit.get(Bounds.class);
			// Only the outermost call fetches the candidates, so nested time-fix calls keep
			// working on the same list.
			if (stackSize == 0) {
				apiHolder.getWorldApi().getCollisionCheckList(unit, bounds,
						collisionUnits);
			}

			stackSize++;
			// The nesting is expected to stay under 16 levels.
			assert stackSize < 16;
			applyMove(unit, dt, move, bounds);
			stackSize--;

			if (stackSize == 0) {
				if (!collisionUnits.isEmpty()) {
					collisionUnits.clear();
				}
			}
		} else {
			assert move.requestedDir == null;
		}
	}

	/**
	 * Called only with a non-null move.dir and the collision list filled; it may call update again
	 * with the leftover time.
	 */
	protected abstract void applyMove(Unit unit, float dt, Move move,
			Bounds unitBounds);

}
