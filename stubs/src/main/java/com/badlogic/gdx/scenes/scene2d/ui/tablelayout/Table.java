// Stand-in for libGDX 0.9.6's scene2d.ui.tablelayout Table: a widget group that lays its cell widgets out in rows
// and columns (sizes from the widgets or the cells, pads and spaces, expand, fill, align; values as numbers or
// strings). Cell widgets are children; other children are left where they are. With a click listener the table
// takes touches that its children do not and reports a click on a touch-up inside it.
package com.badlogic.gdx.scenes.scene2d.ui.tablelayout;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Layout;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.esotericsoftware.tablelayout.Cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table extends WidgetGroup {
	private final List<Cell> cells = new ArrayList<Cell>();
	private final Cell defaults = new Cell(this);
	private final Map<String, Actor> names = new HashMap<String, Actor>();
	private String padTop, padLeft, padBottom, padRight;
	private Integer fixedWidth, fixedHeight;
	private int align = 1;
	private NinePatch background;
	private ClickListener clickListener;
	private TableLayout tableLayout;
	private boolean clip, sizeInvalid = true;
	private float prefWidth, prefHeight;
	private float[] columnWidth = new float[0], rowHeight = new float[0];
	private boolean[] expandColumn = new boolean[0], expandRow = new boolean[0];

	public Table() {
		this(null);
	}

	public Table(String name) {
		super(name);
	}

	/** Align words ("top", "bottom", "left", "right", "center") as bits 2, 4, 8, 16, 1. */
	public static Integer toAlign(String align) {
		if (align == null) return null;
		int bits = 0;
		for (String word : align.toLowerCase().split("[^a-z]+")) {
			if (word.equals("top")) bits |= 2;
			else if (word.equals("bottom")) bits |= 4;
			else if (word.equals("left")) bits |= 8;
			else if (word.equals("right")) bits |= 16;
		}
		return bits == 0 ? 1 : bits;
	}

	public Cell add(Actor actor) {
		Cell cell = new Cell(this);
		cell.set(defaults);
		cells.add(cell);
		if (actor != null) cell.setWidget(actor);
		computeGrid();
		invalidateHierarchy();
		return cell;
	}

	/** Adds the widget registered under the name, else a label of the text (with the layout's skin), else an
	 * empty cell; the cell keeps the name. */
	public Cell add(String name) {
		Actor actor = name != null ? names.get(name) : null;
		if (actor == null && name != null && tableLayout != null && tableLayout.skin != null) actor = new Label(name, tableLayout.skin);
		return add(actor).setName(name);
	}

	public void register(String name, Actor actor) {
		names.put(name, actor);
	}

	public Cell row() {
		if (!cells.isEmpty()) cells.get(cells.size() - 1).endRow();
		computeGrid();
		invalidateHierarchy();
		return new Cell(this);
	}

	public Cell defaults() {
		return defaults;
	}

	public Cell getCell(Actor actor) {
		for (Cell cell : cells)
			if (cell.getWidget() == actor) return cell;
		return null;
	}

	public List<Cell> getCells() {
		computeGrid();
		return cells;
	}

	@Override
	public void clear() {
		cells.clear();
		super.clear();
		invalidateHierarchy();
	}

	@Override
	protected void removeActorInternal(Actor actor) {
		Cell cell = getCell(actor);
		if (cell != null) cell.clearWidget();
		super.removeActorInternal(actor);
	}

	public Table pad(String pad) {
		return pad(pad, pad, pad, pad);
	}

	private Table pad(String top, String left, String bottom, String right) {
		padTop = top;
		padLeft = left;
		padBottom = bottom;
		padRight = right;
		invalidate();
		return this;
	}

	public Table padTop(String pad) {
		return pad(pad, padLeft, padBottom, padRight);
	}

	public Table padLeft(String pad) {
		return pad(padTop, pad, padBottom, padRight);
	}

	public Table padBottom(String pad) {
		return pad(padTop, padLeft, pad, padRight);
	}

	public Table padRight(String pad) {
		return pad(padTop, padLeft, padBottom, pad);
	}

	public Table size(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
		invalidateHierarchy();
		return this;
	}

	public Table width(int width) {
		fixedWidth = width;
		invalidateHierarchy();
		return this;
	}

	public Table height(int height) {
		fixedHeight = height;
		invalidateHierarchy();
		return this;
	}

	public Table align(String align) {
		this.align = toAlign(align);
		invalidate();
		return this;
	}

	public Table debug() {
		return this;
	}

	public static void drawDebug(Stage stage) {
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	public void setBackground(NinePatch background) {
		this.background = background;
	}

	public NinePatch getBackground() {
		return background;
	}

	public TableLayout getTableLayout() {
		if (tableLayout == null) tableLayout = new TableLayout();
		return tableLayout;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public ClickListener getClickListener() {
		return clickListener;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		sizeInvalid = true;
	}

	@Override
	public float getPrefWidth() {
		if (sizeInvalid) computeSize();
		return prefWidth;
	}

	@Override
	public float getPrefHeight() {
		if (sizeInvalid) computeSize();
		return prefHeight;
	}

	/** Gives each cell its row and column (columns count colspans). */
	private void computeGrid() {
		int row = 0, column = 0;
		for (Cell cell : cells) {
			cell.setPosition(row, column);
			column += span(cell);
			if (cell.isEndRow()) {
				row++;
				column = 0;
			}
		}
	}

	private static int span(Cell cell) {
		Integer colspan = cell.getColspan();
		return colspan == null || colspan < 1 ? 1 : colspan;
	}

	private static float widgetSize(Cell cell, boolean horizontal) {
		Object widget = cell.getWidget();
		float size = Cell.toFloat(horizontal ? cell.getPrefWidth() : cell.getPrefHeight());
		if ((horizontal ? cell.getPrefWidth() : cell.getPrefHeight()) == null && widget != null) {
			Actor actor = (Actor) widget;
			size = actor instanceof Layout ? horizontal ? ((Layout) actor).getPrefWidth() : ((Layout) actor).getPrefHeight()
				: horizontal ? actor.width : actor.height;
		}
		String min = horizontal ? cell.getMinWidth() : cell.getMinHeight();
		String max = horizontal ? cell.getMaxWidth() : cell.getMaxHeight();
		if (min != null) size = Math.max(size, Cell.toFloat(min));
		if (max != null && Cell.toFloat(max) > 0) size = Math.min(size, Cell.toFloat(max));
		return size;
	}

	private static float before(Cell cell, boolean horizontal) {
		return Cell.toFloat(horizontal ? cell.getPadLeft() : cell.getPadTop()) + Cell.toFloat(horizontal ? cell.getSpaceLeft() : cell.getSpaceTop());
	}

	private static float after(Cell cell, boolean horizontal) {
		return Cell.toFloat(horizontal ? cell.getPadRight() : cell.getPadBottom()) + Cell.toFloat(horizontal ? cell.getSpaceRight() : cell.getSpaceBottom());
	}

	private void computeSize() {
		sizeInvalid = false;
		computeGrid();
		int columns = 0, rows = 0;
		for (Cell cell : cells) {
			columns = Math.max(columns, cell.getColumn() + span(cell));
			rows = Math.max(rows, cell.getRow() + 1);
		}
		columnWidth = new float[columns];
		rowHeight = new float[rows];
		expandColumn = new boolean[columns];
		expandRow = new boolean[rows];
		for (int pass = 0; pass < 2; pass++) {
			for (Cell cell : cells) {
				if (Boolean.TRUE.equals(cell.getIgnore())) continue;
				int c = cell.getColumn(), r = cell.getRow(), span = span(cell);
				if (pass == 0) {
					rowHeight[r] = Math.max(rowHeight[r], widgetSize(cell, false) + before(cell, false) + after(cell, false));
					if (cell.getExpandY() != null && cell.getExpandY() > 0) expandRow[r] = true;
					if (cell.getExpandX() != null && cell.getExpandX() > 0) for (int i = c; i < c + span; i++)
						expandColumn[i] = true;
				}
				if ((span == 1) != (pass == 0)) continue;
				float width = widgetSize(cell, true) + before(cell, true) + after(cell, true);
				float spanned = 0;
				for (int i = c; i < c + span; i++)
					spanned += columnWidth[i];
				if (width > spanned) for (int i = c; i < c + span; i++)
					columnWidth[i] += (width - spanned) / span;
			}
		}
		prefWidth = sum(columnWidth) + Cell.toFloat(padLeft) + Cell.toFloat(padRight);
		prefHeight = sum(rowHeight) + Cell.toFloat(padTop) + Cell.toFloat(padBottom);
		if (background != null) {
			prefWidth = Math.max(prefWidth, background.getTotalWidth());
			prefHeight = Math.max(prefHeight, background.getTotalHeight());
		}
		if (fixedWidth != null) prefWidth = fixedWidth;
		if (fixedHeight != null) prefHeight = fixedHeight;
	}

	private static float sum(float[] values) {
		float sum = 0;
		for (float value : values)
			sum += value;
		return sum;
	}

	/** Shares the extra space among the expanding lines, which shrink when it is less than 0 (their widgets keep their
	 * size); answers the space left over, less than 0 when none expands and the lines do not fit (the table is then
	 * aligned as a whole: a centred one overflows on both sides). */
	private static float expand(float[] sizes, boolean[] expand, float extra) {
		int count = 0;
		for (boolean e : expand)
			if (e) count++;
		if (count == 0) return extra;
		for (int i = 0; i < sizes.length; i++)
			if (expand[i]) sizes[i] += extra / count;
		return 0;
	}

	@Override
	public void layout() {
		if (sizeInvalid) computeSize();
		float[] widths = columnWidth.clone(), heights = rowHeight.clone();
		float padL = Cell.toFloat(padLeft), padT = Cell.toFloat(padTop);
		float extraX = expand(widths, expandColumn, width - padL - Cell.toFloat(padRight) - sum(widths));
		float extraY = expand(heights, expandRow, height - padT - Cell.toFloat(padBottom) - sum(heights));
		float startX = padL + ((align & 8) != 0 ? 0 : (align & 16) != 0 ? extraX : extraX / 2);
		float top = height - padT - ((align & 2) != 0 ? 0 : (align & 4) != 0 ? extraY : extraY / 2);
		float[] columnX = new float[widths.length + 1], rowY = new float[heights.length + 1];
		columnX[0] = startX;
		for (int i = 0; i < widths.length; i++)
			columnX[i + 1] = columnX[i] + widths[i];
		rowY[0] = top;
		for (int i = 0; i < heights.length; i++)
			rowY[i + 1] = rowY[i] - heights[i];
		for (Cell cell : cells) {
			Actor actor = (Actor) cell.getWidget();
			if (actor == null || Boolean.TRUE.equals(cell.getIgnore())) continue;
			int c = cell.getColumn(), r = cell.getRow(), span = span(cell);
			float areaX = columnX[c] + before(cell, true);
			float areaWidth = columnX[c + span] - after(cell, true) - areaX;
			float areaY = rowY[r + 1] + after(cell, false);
			float areaHeight = rowY[r] - before(cell, false) - areaY;
			float w = cell.getFillX() != null && cell.getFillX() > 0 ? areaWidth * cell.getFillX() : widgetSize(cell, true);
			float h = cell.getFillY() != null && cell.getFillY() > 0 ? areaHeight * cell.getFillY() : widgetSize(cell, false);
			w = Math.max(w, 0);
			h = Math.max(h, 0);
			int a = cell.getAlign() != null ? cell.getAlign() : 1;
			actor.x = (a & 8) != 0 ? areaX : (a & 16) != 0 ? areaX + areaWidth - w : areaX + (areaWidth - w) / 2;
			actor.y = (a & 4) != 0 ? areaY : (a & 2) != 0 ? areaY + areaHeight - h : areaY + (areaHeight - h) / 2;
			actor.width = w;
			actor.height = h;
			if (actor instanceof Layout) ((Layout) actor).validate();
		}
	}

	@Override
	public Actor hit(float x, float y) {
		Actor hit = super.hit(x, y);
		if (hit == null && clickListener != null && x >= 0 && x < width && y >= 0 && y < height) hit = this;
		return hit;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (super.touchDown(x, y, pointer)) return true;
		return clickListener != null && x >= 0 && x < width && y >= 0 && y < height;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (lastTouchedChild != null && lastTouchedChild.parent == this) {
			super.touchUp(x, y, pointer);
			return;
		}
		lastTouchedChild = null;
		if (clickListener != null && x >= 0 && x < width && y >= 0 && y < height) clickListener.click(this, x, y);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		if (background != null) {
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			background.draw(batch, transform ? 0 : x, transform ? 0 : y, width, height);
		}
		super.draw(batch, parentAlpha);
	}
}
