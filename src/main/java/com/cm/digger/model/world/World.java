/*
 * Holds a level's cell grid in one row-major array of width * height cells, along with score,
 * collection, mob spawn and outcome counters for the running level. Every coordinate lookup goes
 * through indexOf and its inverses xIndexOf and yIndexOf. Neighbour lookups decode an index, add a
 * direction or quadrant offset, and return -1 or null when the result leaves the grid. getBounds
 * builds the world rectangle once and caches it. prettyPrint draws the grid as text for
 * inspection.
 */
package com.cm.digger.model.world;

import com.cm.digger.model.info.WorldInfo;
import com.cm.digger.model.level.Level;
import com.cm.digger.unit.components.Bounds;

import java.text.DecimalFormat;

import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.ToString;
import lorvario.util.lang.Writer2D;

/**
 * Digger world with all cells and entities defined
 */
public class World extends AbstractEntity {
	private static final long serialVersionUID = -5417071726072012153L;

	public int width;
	public int height;
	/**
	 * Total cell count; assertState requires it to equal both width * height and cells.length.
	 */
	public int length;
	/**
	 * Row-major grid addressed through indexOf; assertState requires every entry to be non-null.
	 */
	@ToString(skip = true)
	public Cell[] cells;
	public int stars;
	public int score;
	public int coins;
	public int emeraldCount;
	public int emeraldCollectedCount;
	public int awards;
	public int goldPileCollectedCount;
	public int mobCountGenerated;
	public int mobCountDestroyed;
	public int diggerRebirthCount;
	public boolean diggerCollectedCherry;
	/** flag indicating that level plan is failed */
	public boolean failed;
	/** flag indicating that level plan is completed */
	public Level.Completion completion;
	/** score equivalent of all emerald, gold, and bonus items; excluding PWs */
	public int maxScore;

	public int initialArcadeBestScore;
	public int initialSurvivalBestrun;
	public int initialCompletedStars;
	public int initialSurvivalScore;

	public BonusMode bonusMode;
	public int bagCount;
	public float mobStartSpawnDelay;
	public float mobRespawnDelay;
	public float mobGenerateLastTime;
	public MobType[] mobSequence;
	public int mobSequenceCursor;
	@ToString(skip = true)
	public Level level;
	@ToString(skip = true)
	public WorldInfo info;

	/**
	 * World rectangle, built lazily and cached by getBounds.
	 */
	private Bounds bounds;

	// Getters

	public final int indexOf(int x, int y) {
		// Row-major layout: with width 8, (3, 2) gives 8 * 2 + 3 = 19, and xIndexOf and yIndexOf
		// invert it (19 % 8 = 3, 19 / 8 = 2).
		return width * y + x;
	}

	public final int xIndexOf(int index) {
		return index % width;
	}

	public final int yIndexOf(int index) {
		return index / width;
	}

	public final Cell getCell(int x, int y) {
		// Does no range check; use findCell when the coordinates may lie outside the grid.
		return cells[indexOf(x, y)];
	}

	/**
	 * @return null if coordinates are out of bounds
	 */
	public final Cell findCell(int x, int y) {
		return isValidIndex(x, y) ? cells[indexOf(x, y)] : null;
	}

	// Setters

	public void setCell(Cell cell, int x, int y) {
		cells[indexOf(x, y)] = cell;
	}

	public String prettyPrint() {
		DecimalFormat f = new DecimalFormat("00");

		// Each cell is drawn as a box 10 characters wide and 5 rows tall, and cw2 and rh2 (5 and
		// 2) are the offsets of its centre.
		int cw = "+--------+".length();
		int rh = "+|||+".length();
		int cw2 = cw / 2;
		int rh2 = rh / 2;
		Writer2D out = new Writer2D(width * cw, height * rh);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				Cell cell = getCell(x, y);
				out.setOrigin(x * cw, y * rh);

				if (cell.isEdgeAt(Dir.N)) {
					out.write(0, 0, "+--------+");
				}
				if (cell.isEdgeAt(Dir.S)) {
					out.write(0, rh - 1, "+--------+");
				}
				if (cell.isEdgeAt(Dir.W)) {
					out.writeDown(0, 0, "+|||+");
				}
				if (cell.isEdgeAt(Dir.E)) {
					out.writeDown(cw - 1, 0, "+|||+");
				}

				if (cell.isFilled()) {
					out.fill(1, 1, cw - 2, rh - 2, '.');
				} else if (cell.isDigged()) {
					// Each side's excavation is printed as a two-digit percentage, so 0.5 prints
					// as 50.
					out.writeCentered(cw2, 1, f.format(cell.getExcavation(Dir.N) * 100));
					out.writeCentered(cw2, rh - 2, f.format(cell.getExcavation(Dir.S) * 100));
					out.write(1, rh2, f.format(cell.getExcavation(Dir.W) * 100));
					out.write(cw - 3, rh2, f.format(cell.getExcavation(Dir.E) * 100));
				}
				// The cell label is hex x followed by hex y, so cell (10, 3) prints as a3.
				out.writeCentered(cw2, rh2, Integer.toHexString(x) + Integer.toHexString(y));
			}
		}

		return out.toString();
	}

	public Cell findSiblingCell(int index, Dir dir) {
		int siblingCellIndex = getSiblingCellIndex(index, dir);
		return siblingCellIndex == -1 ? null : cells[siblingCellIndex];
	}

	public int getSiblingCellIndex(int index, Dir dir) {
		// Adds the direction vector to the decoded x and y and returns -1 if the result leaves the
		// grid; with width 8, index 7 and vx 1, x becomes 8 and the result is -1.
		int x = xIndexOf(index) + dir.vx;
		int y = yIndexOf(index) + dir.vy;
		return isValidIndex(x, y) ? indexOf(x, y) : -1;
	}

	public int getSiblingCellIndex(int index, Quadrant q) {
		int x = xIndexOf(index) + q.vx();
		int y = yIndexOf(index) + q.vy();
		return isValidIndex(x, y) ? indexOf(x, y) : -1;
	}

	// ASSERTION

	/** true if coordinates are inside the world */
	public boolean isValidIndex(int x, int y) {
		return 0 <= x && x < width && 0 <= y && y < height;
	}

	public boolean isValidIndexX(int x) {
		return 0 <= x && x < width;
	}

	public boolean isValidIndexY(int y) {
		return 0 <= y && y < height;
	}

	public boolean isValidIndex(int index) {
		return 0 <= index && index < length;
	}

	@Override
	public boolean assertState() {
		// Returns true so the whole check can itself run inside an assert; it fails if the grid
		// dimensions or any cell are inconsistent.
		assert length == cells.length;
		assert width > 0;
		assert height > 0;
		assert width * height == length;

		for (int i = 0; i < length; i++) {
			Cell cell = cells[i];
			assert cell != null;
			cell.assertState();
		}

		return true;
	}

	// UTILS

	public Cell getSiblingCell(Cell cell, Dir dir) {
		// The sibling must lie inside the grid; an off-grid direction gives index -1, which makes
		// the array access throw.
		return cells[getSiblingCellIndex(cell.index, dir)];
	}

	public Cell findSiblingCell(Cell cell, Dir dir) {
		assert dir != null;
		int siblingCellIndex = getSiblingCellIndex(cell.index, dir);
		// An index of -1 from getSiblingCellIndex fails isValidIndex, so an off-grid sibling comes
		// back as null.
		return isValidIndex(siblingCellIndex) ? cells[siblingCellIndex] : null;
	}

	public Cell findSiblingCell(Cell cell, Quadrant q) {
		int siblingCellIndex = getSiblingCellIndex(cell.index, q);
		// A quadrant with zero offset maps back to the cell itself, and that case is reported as
		// null rather than as the cell.
		return cell.index == siblingCellIndex || !isValidIndex(siblingCellIndex) ? null : cells[siblingCellIndex];
	}

	public Bounds getBounds() {
		// Built only on the first call, so later changes to width or height are not reflected in
		// it.
		if (bounds == null) {
			bounds = new Bounds();
			bounds.width = width * 1f;
			bounds.x = bounds.halfWidth = bounds.width / 2;
			bounds.height = height * 1f;
			bounds.y = bounds.halfHeight = bounds.height / 2;
			// Cell centres sit on integer coordinates, so the box spans -0.5 to width - 0.5; with
			// width 10, x is 4.5 and halfWidth is 5.
			bounds.x -= 0.5f;
			bounds.y -= 0.5f;
		}

		return bounds;
	}

	public int getCellIndex(float x, float y) {
		// Converts world coordinates to cell coordinates with Cell.getCellIndex before indexing,
		// with no range check.
		return indexOf(Cell.getCellIndex(x), Cell.getCellIndex(y));
	}

	public Cell getCell(float x, float y) {
		return getCell(Cell.getCellIndex(x), Cell.getCellIndex(y));
	}

	public Cell findCell(float x, float y) {
		return findCell(Cell.getCellIndex(x), Cell.getCellIndex(y));
	}

	public boolean isFinished() {
		// A level counts as finished once it has a completion or has failed.
		return completion != null || failed;
	}

	public Cell findCell(Unit unit) {
		// Scans every cell in turn and returns the first one whose unit collection contains the
		// unit, or null if none does.
		for (Cell cell : cells) {
			if (cell.units.contains(unit)) {
				return cell;
			}
		}
		return null;
	}

}
