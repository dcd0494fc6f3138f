package com.cm.digger.unit.components;

import com.badlogic.gdx.math.Rectangle;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.ToString;
import lorvario.util.math.CalcUtils;

/**
 * Axis-aligned box stored by its centre (x, y) and half extents. Callers keep halfWidth and
 * halfHeight equal to half of width and height.
 */
public class Bounds extends WorldComponent {
	public float x;
	public float y;
	public float height;
	public float width;
	public float halfHeight;
	public float halfWidth;
	@ToString(skip = true)
	public Cell cell;
	@ToString(skip = true)
	public Cell prevCell;
	/**
	 * counter of the last movement frame; can be used as movement flag
	 */
	public int lastMoveFrame;
	/**
	 * bounds is not systemic: created on fly, by request, and recycled
	 */
	public boolean ephemeral;

	@Override
	public void reset() {
		super.reset();
		halfHeight = 0;
		halfWidth = 0;
		height = 0;
		width = 0;
		y = 0;
		x = 0;
		cell = null;
		prevCell = null;
		lastMoveFrame = 0;
		ephemeral = false;
	}

	@Override
	public void assertState(Unit unit) {
		super.assertState(unit);

		// A unit never exceeds one cell in either dimension.
		assert width <= 1;
		assert height <= 1;
		// x OR y should always be integer-fixed
		assert x % 1 == 0 || y % 1 == 0;
		assert world.getBounds().contains(x, y);
		assert world.getBounds().contains(this);
		assert halfWidth * 2 == width;
		assert halfHeight * 2 == height;

		assert cell != null;
		assert cell.units.contains(unit);
		// The unit must be registered in exactly one cell: its own.
		for (Cell otherCell : cell.world.cells) {
			if (cell != otherCell) {
				assert !otherCell.units.contains(unit);
			}
		}
		assert DiggerUnitHelper.getCell(this, null, false) == cell;
	}

	/**
	 * @param rect
	 *            in world coordinates
	 */
	public Rectangle readFrom(Rectangle rect) {
		width = rect.width;
		height = rect.height;
		halfWidth = rect.width / 2;
		halfHeight = rect.height / 2;
		// Converts the corner-based rect to a centre. Rect (2, 3, 1, 0.5) gives x 2.5 and y 3.25.
		x = rect.x + halfWidth;
		y = rect.y + halfHeight;
		return rect;
	}

	/**
	 * @param rect
	 *            in world coordinates
	 */
	public Rectangle writeTo(Rectangle rect) {
		rect.x = x - halfWidth;
		rect.y = y - halfHeight;
		rect.width = width;
		rect.height = height;
		return rect;
	}

	public void alignOutside(Bounds bounds, Dir dir) {
		this.x = bounds.x;
		if (dir.vx != 0) {
			// Places this box touching the outer edge of bounds. With halfWidths 0.25 and 0.5 and
			// an east step of +1, the centre moves 0.75.
			this.x += dir.vx * (halfWidth + bounds.halfWidth);
		}
		this.y = bounds.y;
		if (dir.vy != 0) {
			this.y += dir.vy * (halfHeight + bounds.halfHeight);
		}
	}

	public void alignInside(Bounds bounds, Dir dir) {
		this.x = bounds.x;
		if (dir.vx != 0) {
			// Places this box flush against the inner edge of bounds. The offset is negative when
			// this box is the wider one.
			this.x += dir.vx * (bounds.halfWidth - halfWidth);
		}
		this.y = bounds.y;
		if (dir.vy != 0) {
			this.y += dir.vy * (bounds.halfHeight - halfHeight);
		}
	}

	public boolean intersects(Bounds that) {
		// The comparisons are strict, so boxes that only touch edges do not intersect. The
		// contains methods, by contrast, include edges.
		return intersectsHorizontally(that) ? intersectsVertically(that) : false;
	}

	public boolean intersectsVertically(Bounds that) {
		return Math.abs(y - that.y) < halfHeight + that.halfHeight;
	}

	public boolean intersectsHorizontally(Bounds that) {
		return Math.abs(x - that.x) < halfWidth + that.halfWidth;
	}

	/**
	 * @param pointX
	 *            point x coordinate
	 * @param pointY
	 *            point y coordinate
	 * @return true if point lie inside this bounds (including any of its edge)
	 */
	public boolean contains(float pointX, float pointY) {
		return pointX >= x - this.halfWidth && pointX <= x + this.halfWidth && pointY >= y - this.halfHeight && pointY <= y + this.halfHeight;
	}

	/**
	 * @return true if that bounds is entirely inside this bounds - including edges
	 */
	public boolean contains(Bounds that) {
		return that.x - that.halfWidth >= x - this.halfWidth && that.x + that.halfWidth <= x + this.halfWidth && that.y - that.halfHeight >= y - this.halfHeight && that.y + that.halfHeight <= y + this.halfHeight;
	}

	/**
	 * Make sure that this bounds locates completely inside that bounds
	 */
	public void moveInside(Bounds that) {
		// If this box is larger than that, the right/bottom checks run last and win, aligning this
		// box to the far edges.
		if (this.x - this.halfWidth < that.x - that.halfWidth) {
			this.x = that.x - that.halfWidth + this.halfWidth;
		}
		if (this.x + this.halfWidth > that.x + that.halfWidth) {
			this.x = that.x + that.halfWidth - this.halfWidth;
		}
		if (this.y - this.halfHeight < that.y - that.halfHeight) {
			this.y = that.y - that.halfHeight + this.halfHeight;
		}
		if (this.y + this.halfHeight > that.y + that.halfHeight) {
			this.y = that.y + that.halfHeight - this.halfHeight;
		}
	}

	public void moveBy(float dx, float dy) {
		this.x += dx;
		this.y += dy;
	}

	/**
	 * @return {@link Dir} in which This bounds points at another; null if both share a position or lie on no common axis
	 */
	public Dir getDir(Bounds that) {
		if (this.x == that.x && this.y == that.y) return null;
		if (this.x != that.x && this.y != that.y) return null;
		// A smaller y counts as north and a smaller x counts as west.
		if (this.x == that.x) return this.y > that.y ? Dir.N : Dir.S;
		return this.x > that.x ? Dir.W : Dir.E;
	}

	/**
	 * @return true if this bounds is horizontally entire coordinates-centered
	 */
	public boolean isCenteredByX() {
		// This is an exact float test. A drifted value such as 2.0000001 is not treated as
		// centred.
		return this.x % 1 == 0;
	}

	/**
	 * @return true if this bounds is vertically entire coordinates-centered
	 */
	public boolean isCenteredByY() {
		return this.y % 1 == 0;
	}

	public boolean isCentered() {
		return isCenteredByX() && isCenteredByY();
	}

	/**
	 * @return true if this bounds is entire coordinates-centered at specified direction
	 */
	public boolean isCentered(boolean checkX, boolean checkY) {
		// checkX takes precedence. When both flags are true, only the x axis is tested.
		return checkX ? isCenteredByX() : checkY ? isCenteredByY() : true;
	}

	public float getEdgePosition(Dir dir) {
		// For example, an east direction returns the right edge, x + halfWidth.
		return dir.isHorz() ? this.x + dir.vx * this.halfWidth : this.y + dir.vy * this.halfHeight;
	}

	/**
	 * Distance from center to the given point
	 */
	public float getDistanceTo(int pointX, int pointY) {
		return (float) Math.sqrt((pointX - x) * (pointX - x) + (pointY - y) * (pointY - y));
	}

	public void copyFrom(Bounds other) {
		this.x = other.x;
		this.y = other.y;
		this.width = other.width;
		this.height = other.height;
		this.halfHeight = other.halfHeight;
		this.halfWidth = other.halfWidth;
		this.cell = other.cell;
		// lastMoveFrame and ephemeral are not copied.
		this.prevCell = other.prevCell;
	}

	/**
	 * @return given rectangle set to this bounds
	 */
	public Rectangle getRect(Rectangle rect) {
		rect.set(x - halfWidth, y - halfHeight, width, height);
		return rect;
	}

	/**
	 * @param percent
	 *            circle radius as a fraction of this width
	 */
	public boolean intersectsInsideCircle(Bounds that, float percent) {
		// Tests only that's centre against a circle around this centre. With width 1 and percent
		// 0.5 the radius is 0.5.
		return CalcUtils.isPointInsideCircle(x, y, that.x, that.y, width * percent);
	}

}
