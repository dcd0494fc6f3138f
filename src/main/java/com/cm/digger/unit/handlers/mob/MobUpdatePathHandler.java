/*
 * Plans a mob's path toward the digger and hands it to the unit as a SetPathMessage. The search
 * fills a shared cells list. A path whose first step reverses the current direction is dropped. If
 * the digger is angry, the chase is swapped for a random path that avoids both the step toward the
 * digger and the step back. A random walk fills in when nothing else was found, and if that fails
 * too, the mob is sent a hobbin mutation and planning repeats. When the unit ends up with no path,
 * it schedules this handler's call to retry.
 */
package com.cm.digger.unit.handlers.mob;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Path;
import com.cm.digger.unit.messages.MutateToHobbinMessage;
import com.cm.digger.unit.messages.SetPathMessage;
import com.cm.digger.unit.messages.UpdatePathMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.util.ArrayList;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class MobUpdatePathHandler extends AbstractUnitMessageHandler<UpdatePathMessage> 
		implements Callable.CP<Unit> {

	@Autowired
	public ApiHolder apiHolder;
	
	/**
	 * Scratch list reused instead of allocated per call. It is cleared before each search and
	 * after the path has been sent.
	 */
	final ArrayList<Cell> cells = new ArrayList<Cell>(32);

	
	@Override
	public void handleUnitMessage(Unit unit, UpdatePathMessage message) {
		if (apiHolder.getWorldApi().getDiggerUnit() != null) {
			updatePath(unit);
		}
	}
	
	private void updatePath(Unit unit) {
		cells.clear();
		
		Mob mob = unit.get(Mob.class);
		Move move = unit.get(Move.class);
		Bounds bounds = unit.get(Bounds.class);
		Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
		boolean pathFound = false;
		if (diggerUnit != null) {
			Cell diggerCell = DiggerUnitHelper.getCell(diggerUnit);
			// A digger standing in a non-empty cell is targeted through its secondary cell
			// instead. That cell may be null, which the next check treats as no path.
			if (!diggerCell.isEmpty()) {
				diggerCell = DiggerUnitHelper.getSecondaryCell(diggerUnit);
			}
			pathFound = diggerCell != null && bounds.cell != diggerCell && 
					apiHolder.getWorldApi().findPath(bounds.cell, diggerCell, bounds.prevCell, move.dig, cells);
			
			if (pathFound) {
				assert bounds.cell == cells.get(0);
				assert cells.size() > 1;
				Cell secondCell = cells.get(1);
				Dir whereToGo = bounds.cell.getDirTo(secondCell);
				// Turning straight back is rejected, which leaves the list empty so the random
				// walk below takes over.
				if (move.dir != null && move.dir.inverse() == whereToGo) {
					pathFound = false;
					cells.clear();
				}
			}
		
			// The detour needs a first step to exclude, so it runs only when a chase path exists.
			// The mob must also be able to pick a direction here, by digging or by standing on a
			// furcation.
			if (diggerUnit.get(Digger.class).angry && pathFound && (move.dig || cells.get(0).furcation)) {
				Dir prefereredDir = cells.get(0).getSiblingCellDir(cells.get(1));
				findRandomPath(bounds.cell, move.dig, cells, move.dir != null ? new Dir[] { prefereredDir, move.dir.inverse() } : new Dir[] { prefereredDir }); // do not move back
			}
		}
		
		if (LangHelper.isEmpty(cells) && !findRandomPath(bounds.cell, move.dig, cells)) {
			// mutate to hobbin
			MutateToHobbinMessage m = unit.createMessage(MutateToHobbinMessage.class);
			// False requests the forward mutation into hobbin form.
			m.isReverseMutation = false;
			unit.sendMessage(m);
			updatePath(unit); // recursively update path again
		} else {
			assert cells.size() > 0;
			
			// With probability mob.wrongDirProbability, the first segment is replaced by a detour.
			// This needs a second cell and a point where the mob can turn.
			if (Math.random() < mob.wrongDirProbability && cells.size() > 1 && (move.dig || cells.get(0).furcation)) {
				// change first path segment dir
				Cell cell0 = cells.get(0);
				Dir dir1 = cell0.getSiblingCellDir(cells.get(1));
				Dir dir2 = move.dir != null ? move.dir.inverse() : null;
				
				Dir d1 = null, d2 = null;
				// Scans from the highest direction index down and takes the first direction that
				// differs from both the planned step and the reverse of the current move. Unless
				// digging, that direction must also lead to an open cell.
				for (int i = Dir.length() - 1; i >= 0; i--) {
					Dir dir = Dir.valueOf(i);
					if (dir != dir1 && dir != dir2 && (move.dig || cell0.getOpenSiblingCell(dir) != null)) {
						if (d1 == null) {
							d1 = dir;
						} else {
							assert d2 == null;
							d2 = dir;
						}
						break;
					}
				}
				
				assert d1 != null || d2 != null;
				
				Dir dir = d1;
				if (d2 != null) {
					if (!(Math.random() < 0.5)) {
						dir = d2;
					}
				}
				
				assert dir != null;
				
				cells.clear();
				cells.add(cell0);
				// The first step uses findSiblingCell, then the detour runs straight on through
				// open cells until a furcation or a closed cell ends it.
				Cell cell = cell0.findSiblingCell(dir);
				while (cell != null) {
					cells.add(cell);
					if (cell.furcation) {
						break;
					}
					cell = cell.getOpenSiblingCell(dir);
				}					
			}
			
			// A one-cell list would mean standing still, so only a path of two or more cells is
			// sent.
			if (cells.size() > 1) { // (virtual) change of path - send it to unit
				assert Cell.isValidPath(cells);
				assert cells.get(0) == unit.get(Bounds.class).cell;
				
				SetPathMessage setPathMessage = unit.createMessage(SetPathMessage.class);
				setPathMessage.cells.addAll(cells);
				unit.sendMessage(setPathMessage);
			}
			
			Path path = unit.get(Path.class);
			if (path.cells.isEmpty()) {
				// With no path, the handler retries itself two time units later and stores that
				// time in mob.pathLookupTime, e.g. time 5 schedules at 7.
				unit.schedule(this, unit, mob.pathLookupTime = unit.getTime() + 2);
			}
			 
			cells.clear();
		}
	}
	
	/**
	 * Random single step from startCell. It tries each direction once, turning clockwise from a
	 * random start, and takes the first with an existing neighbour that is empty (or any neighbour
	 * when digging) and not excluded. Digging mobs get exactly one step. Others keep extending
	 * through empty neighbours until a furcation. Returns whether a step was found, and cells is
	 * cleared in every case.
	 */
	private boolean findRandomPath(Cell startCell, boolean dig, ArrayList<Cell> cells, Dir... excludeDirs) {
		cells.clear();
		boolean pathFound = false;
		Dir startDir = Dir.random();
		
		for (int i = Dir.values().length - 1; i >= 0; i--) {
			Cell sibling = startCell.findSiblingCell(startDir);
			if (sibling != null && (dig || sibling.isEmpty())) {
				pathFound = true;
			}
			// Exclusion is checked after passability, so it vetoes an otherwise valid direction.
			if (pathFound && LangHelper.contains(excludeDirs, startDir)) {
				pathFound = false;
			}
			
			if (!pathFound) {
				startDir = startDir.rotateCw();
			} else {
				cells.add(startCell);
				cells.add(sibling);
				Cell cell = sibling; 
				if (!dig) {
					while (!cell.furcation && (cell = cell.findEmptySiblingCell(cells)) != null) {
						cells.add(cell);
					}
				}
				break;
			}
		}
		assert Cell.isValidPath(cells);
		return pathFound;
	}

	/**
	 * Entry point for the scheduled retry: replans for the given unit.
	 */
	@Override
	public void call(Unit unit) {
		updatePath(unit);		
	}

}
