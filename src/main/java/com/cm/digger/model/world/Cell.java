/*
 * Models one square cell of a World grid: its integer position and flat index, the units inside
 * it, and how deeply its content has been dug from each side. The tri-state empty field and the
 * per-direction excavation depths feed getContentRect and getContentPos. Per-side edge flags and
 * openSiblings links to empty neighbours must stay consistent with the neighbouring cells. Static
 * helpers turn float coordinates into cell indexes, and assertState cross-checks every invariant
 * against the World. CellRadialIterable walks the cells around a centre ring by ring.
 */
package com.cm.digger.model.world;

import com.badlogic.gdx.math.Rectangle;
import com.cm.digger.unit.components.Bounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.ToString;

public class Cell extends AbstractEntity {

    /**
     * Cells are unit squares, so cell (x, y) is centred on point (x, y) and reaches half a unit to
     * each side.
     */
    public static final float SIZE = 1f;
    public static final float HALF_SIZE = SIZE / 2;
    /**
     * Excavation is a depth measured inward from one side, valid from 0 to 1 inclusive.
     */
    public static final float EXCAVATION_MIN = 0;
    public static final float EXCAVATION_MAX = 1;

    /**
     * Owning grid; neighbour lookups, border tests, contains and assertState all go through it.
     */
    @ToString(skip = true)
    public World world;
    /**
     * assertState requires every unit listed here to have its Bounds.cell pointing back at this
     * cell.
     */
    @ToString(skip = true)
    public final List<Unit> units = new ArrayList(4);

    /**
     * Indexed by dir.index. assertState requires the neighbour's flag on the opposite side to
     * match, so changing one side means changing the sibling as well.
     */
    public final boolean edges[] = new boolean[Dir.length()];
    public final float excavation[] = new float[Dir.length()];

    /**
     * assertState requires rect and contentRect to equal freshly computed getRect and
     * getContentRect results, so they must be refreshed whenever x, y, empty or excavation
     * changes.
     */
    public final Rectangle rect = new Rectangle();
    public Rectangle contentRect = new Rectangle();

    /*
         null - is digged
         true - is empty
         false- is filled
    */
    public Boolean empty;

    /**
     * Row 0 is the N border and row height - 1 is the S border, so y grows southward; assertState
     * checks x and y against index through the World.
     */
    public int x;
    public int y;
    public int index;

    /**
     * What the map put in the cell at load (an emerald or a bag), or null.
     */
    public ContentType initialContent;

    /**
     * Must be true exactly when at most one openSiblings slot is null.
     */
    public boolean furcation;

    /**
     * Links to adjacent empty cells with no edge between them, indexed by dir.index; filled or dug
     * cells must hold no links.
     */
    public Cell[] openSiblings = new Cell[Dir.length()];

    public boolean isValidExcavation(float val) {
        return val >= EXCAVATION_MIN && val <= EXCAVATION_MAX;
    }

    public boolean isFilled() {
        return empty != null && !empty;
    }

    public boolean isEmpty() {
        return empty != null && empty;
    }

    public boolean isDigged() {
        return empty == null;
    }

    /**
     * Sets only this cell's flags, so the caller must restore the neighbours' matching edges to
     * keep the symmetry.
     */
    public void setEdges(boolean value) {
        Arrays.fill(edges, value);
    }

    public boolean isEdgeAt(Dir dir) {
        return edges[dir.index];
    }

    public void setEdge(Dir dir, boolean value) {
        edges[dir.index] = value;
    }

    /**
     * Writes the full square into res and returns it, so one rectangle can be reused; cell (3, 2)
     * gives x 2.5, y 1.5, width 1 and height 1.
     */
    public Rectangle getRect(Rectangle res) {
        assert res != null;
        res.set(x - HALF_SIZE, y - HALF_SIZE, SIZE, SIZE);
        return res;
    }

    /**
     * Starts from the full square. An empty cell collapses it to zero size at its north-west
     * corner, a filled cell keeps it whole, and a dug cell moves each side with positive
     * excavation t by t * SIZE through Dir.moveEdge.
     */
    public Rectangle getContentRect(Rectangle res) {
        assert res != null;

        Rectangle res1 = getRect(res);

        if (isEmpty()) {
            res1.setWidth(0f);
            res1.setHeight(0f);
        } else if (isFilled()) {
            // no need to adjust since rect == contentRect
        } else {
            int length = Dir.length();
            for (int i = 0; i < length; i++) {
                Dir dir = Dir.valueOf(i);
                float t = excavation[i];
                assert isValidExcavation(t);
                if (t > 0) {
                    dir.moveEdge(res1, t * SIZE);
                }
            }
        }

        return res1;
    }

    /**
     * Returns the side's coordinate moved inward by its excavation. For a cell at y 4, an N depth
     * of 0.3 gives 3.5 + 0.3 = 3.8, and an S depth of 0.2 gives 4.5 - 0.2 = 4.3. It must not be
     * called on an empty cell.
     */
    public float getContentPos(Dir dir) {
        assert !isEmpty();
        assert dir != null;
        float r;
        switch (dir) {
            case N:
                r = y - HALF_SIZE + excavation[dir.index];
                break;
            case S:
                r = y + HALF_SIZE - excavation[dir.index];
                break;
            case W:
                r = x - HALF_SIZE + excavation[dir.index];
                break;
            case E:
                r = x + HALF_SIZE - excavation[dir.index];
                break;
            default:
                assert false;
                r = 0;
        }
        return r;
    }

    /**
     * Always returns true, so a broken invariant surfaces only as an AssertionError when
     * assertions are enabled. It overwrites GdxHelper.SHARED_RECTANGLE while comparing.
     */
    @Override
    public boolean assertState() {
        assert GdxHelper.equals(rect, getRect(GdxHelper.SHARED_RECTANGLE));
        assert GdxHelper.equals(contentRect, getContentRect(GdxHelper.SHARED_RECTANGLE));
        assert x == world.xIndexOf(index);
        assert y == world.yIndexOf(index);

        for (int i = 0; i < Dir.length(); i++) {
            Dir dir = Dir.valueOf(i);
            boolean e1 = isEdgeAt(dir);
            Cell sibling = world.findSiblingCell(this, dir);
            // symmetrical edges check
            if (sibling != null) {
                boolean e2 = sibling.isEdgeAt(dir.inverse());
                assert !(e1 ^ e2);
            }

            // excavation check
            assert isValidExcavation(getExcavation(dir));
            // A dug cell must keep some content: N 0.6 with S 0.3 passes, but 0.6 with 0.4 fails.
            if (isDigged())
                assert getExcavation(dir) + getExcavation(dir.inverse()) < SIZE;

            // edge & excavation inconsistency check 
            if (getExcavation(dir) > 0 && getExcavation(dir) < HALF_SIZE) {
                // For example, a depth of 0.3 forbids an edge on that side, while 0 or at least
                // 0.5 allows one.
                assert !e1;
            }

            Cell siblingCell = openSiblings[dir.index];
            // empty siblings without an edge between them must be linked
            if (sibling != null && sibling.isEmpty() &&
                    isEmpty() && !isEdgeAt(dir)) {
                assert siblingCell != null;
            }

            if (siblingCell != null) { // empty && open cells have neighbours
                assert isEmpty();
                assert siblingCell.isEmpty();
                assert !isEdgeAt(dir);
                assert !siblingCell.isEdgeAt(dir.inverse());
                assert siblingCell.x == x + dir.vx;
                assert siblingCell.y == y + dir.vy;
            }
            // One null slot requires furcation to be true; two or more nulls require it to be
            // false.
            boolean nullCount = LangHelper.countNulls(openSiblings) <= 1;
            assert this.furcation == nullCount;
        }

        for (int i = 0, n = units.size(); i < n; i++)
            assert units.get(i).get(Bounds.class).cell == this;

        return true;
    }

    public float getExcavation(Dir dir) {
        return excavation[dir.index];
    }

    /**
     * Rounds to the nearest index, with halves going away from zero: 2.4 gives 2, 2.5 gives 3,
     * -0.3 gives 0 and -0.7 gives -1. The formula alone would turn -0.5 into -1, so it is mapped
     * to 0 and cell 0 covers [-0.5, 0.5).
     */
    public static int getCellIndex(float x) {
        return x == -0.5f ? 0 : (int) (x + (x > 0 ? HALF_SIZE : -HALF_SIZE));
    }

    /**
     * A point exactly on a boundary goes to the cell on the vec side: 2.5 gives 3 for vec 1 and 2
     * for vec -1. Other points fall back to plain rounding.
     */
    public static int getCellIndex(float x, int vec) {
        assert vec == 1 || vec == -1;
        if (x == -0.5f)
            return vec == 1 ? 0 : -1;

        if ((x + HALF_SIZE) % SIZE == 0)
            return (int) (vec == 1 ? x + 0.5f : x - 0.5f);

        return (int) (x + (x > 0 ? HALF_SIZE : -HALF_SIZE));
    }

    /**
     * Hands the containing cell's indexes, together with the raw point, to Quadrant.getQuadrant.
     */
    public static Quadrant getQuadrant(float x, float y) {
        return Quadrant.getQuadrant(getCellIndex(x), getCellIndex(y), x, y);
    }

    /**
     * N means row 0, S the last row, W column 0 and E the last column; any other Dir gives false.
     */
    public boolean isBorderCell(Dir dir) {
        switch (dir) {
            case N:
                return y == 0;
            case S:
                return y == world.height - 1;
            case W:
                return x == 0;
            case E:
                return x == world.width - 1;
        }
        return false;
    }

    public Cell getOpenSiblingCell(Dir dir1) {
        return openSiblings[dir1.index];
    }

    public Cell findSiblingCell(Dir dir) {
        return world.findSiblingCell(this, dir);
    }

    public Cell findSiblingCell(Quadrant q) {
        return world.findSiblingCell(this, q);
    }

    /**
     * Counts only orthogonal neighbours at Manhattan distance 1: (2,3) to (3,3) passes, while the
     * diagonal (3,4) and the cell itself do not.
     */
    public boolean isSiblingFor(Cell cell) {
        return Math.abs(this.x - cell.x) + Math.abs(this.y - cell.y) == 1;
    }

    public Dir getSiblingCellDir(Cell cell) {
        assert isSiblingFor(cell);
        return Dir.valueOf(cell.x - this.x, cell.y - this.y);
    }

    /**
     * Returns the full square's side coordinate and ignores excavation, unlike getContentPos.
     */
    public float getPos(Dir dir) {
        assert dir != null;
        float r;
        switch (dir) {
            case N:
                r = y - HALF_SIZE;
                break;
            case S:
                r = y + HALF_SIZE;
                break;
            case W:
                r = x - HALF_SIZE;
                break;
            case E:
                r = x + HALF_SIZE;
                break;
            default:
                assert false;
                r = 0;
        }
        return r;
    }

    /**
     * Each consecutive pair must be neighbours. An empty or single-cell list passes, and the same
     * cell twice in a row fails because its distance is 0.
     */
    public static boolean isValidPath(List<Cell> path) {
        Cell p = null;
        for (Cell c : path) {
            if (p != null && !c.isSiblingFor(p))
                return false;
            p = c;
        }
        return true;
    }

    /**
     * Scans directions from the highest index down and returns the first existing neighbour that
     * is empty and not in exclude, or null. exclude must not be null.
     */
    public Cell findEmptySiblingCell(List<Cell> exclude) {
        Cell sibling;
        for (int i = Dir.values().length - 1; i >= 0; i--) {
            sibling = findSiblingCell(Dir.valueOf(i));

            if (sibling != null && sibling.isEmpty() && !exclude.contains(sibling))
                return sibling;
        }
        return null;
    }

    public Dir getDirTo(Cell cell) {
        return Dir.valueOf(cell.x - x, cell.y - y);
    }

    public float getEdgePosition(Dir dir) {
        return dir.isHorz() ?
                x + dir.vx * HALF_SIZE :
                y + dir.vy * HALF_SIZE;
    }

    /**
     * True for a filled cell, or for a dug cell with no depth on side dir; always false for an
     * empty cell.
     */
    public boolean isFilledFrom(Dir dir) {
        return !isEmpty() && getExcavation(dir) == 0;
    }

    /**
     * True only when the World maps the point to this very cell; rect is not consulted.
     */
    public boolean contains(float x, float y) {
        return world.findCell(x, y) == this;
    }


    /**
     * iterator() returns the same RadialIterator every time, so init must run before each pass,
     * and nested loops over one instance share position.
     */
    public static class CellRadialIterable implements Iterable<Cell> {
        final RadialIterator iterator = new RadialIterator();

        public void init(Cell center) {
            iterator.start(center, Quadrant.N);
        }

        @Override
        public Iterator<Cell> iterator() {
            return iterator;
        }

        /**
         * Reads one step ahead: current is the cell to return next, while currentX and currentY
         * already hold the following candidate position, which may lie outside the world.
         */
        class RadialIterator implements Iterator {
            Cell center;
            Quadrant quadrant;
            int currentX;
            int currentY;
            Cell current = null;

            @Override
            public Object next() {
                return nextCell();
            }

            void start(Cell center, Quadrant first) {
                this.center = center;
                this.quadrant = first;
                this.currentX = center.x + quadrant.vx();
                this.currentY = center.y + quadrant.vy();
                advance();
            }

            // walks around the center ring by ring until a cell is found or the world is left
            void advance() {
                while (true) {

                    // Null when the position is outside the world; the loop then keeps walking.
                    current = center.world.findCell(this.currentX, this.currentY);

                    // The next step turns clockwise from the direction leading away from centre.
                    // When increaseDistanceDir gives none, the step comes from the position's
                    // quadrant, which must then be diagonal.
                    Dir incDir = Dir.increaseDistanceDir(center.x, center.y, this.currentX, this.currentY);

                    Dir moveDir;

                    if (incDir != null) {
                        moveDir = incDir.rotateCw();
                    } else {
                        Quadrant q2 = Quadrant.getQuadrant(center.x, center.y, this.currentX, this.currentY);
                        assert !q2.isAxis();
                        moveDir = q2.rotateCw().getAxisDir().rotateCw();
                    }

                    this.currentX += moveDir.vx;
                    this.currentY += moveDir.vy;


                    // Coming back into the starting quadrant closes the ring, so the position
                    // moves one more step outward by that quadrant's vector to begin the next
                    // ring.
                    Quadrant q2 = Quadrant.getQuadrant(center.x, center.y, this.currentX, this.currentY);
                    if (q2 == this.quadrant) {
                        this.currentX += q2.vx();
                        this.currentY += q2.vy();
                    }

                    // r is the new position's Chebyshev radius. The walk stops once a cell was
                    // found, or once no row or column at distance r lies inside the world; current
                    // then stays null and hasNext turns false.
                    int r = Math.max(Math.abs(this.currentX - center.x), Math.abs(this.currentY - center.y));
                    if (this.current != null ||
                        !(center.world.isValidIndexX(center.x + r) ||
                            center.world.isValidIndexX(center.x - r) ||
                            center.world.isValidIndexY(center.y + r) ||
                            center.world.isValidIndexY(center.y - r))
                            ) {
                        break;
                    }
                }
            }

            @Override
            public boolean hasNext() {
                return current != null;
            }

            /**
             * Returns the cell read ahead and advances at once, which lets hasNext just test
             * current.
             */
            public Cell nextCell() {
                Cell t = current;
                advance();
                return t;
            }

            @Override
            public void remove() {
                LangHelper.throwNotImplemented();
            }
        }

    }


}
