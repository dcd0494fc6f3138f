// Stand-in for the old TableLayout's Cell (com.esotericsoftware.tablelayout, as used by libGDX 0.9.6): one cell of
// a table holding a widget, with its grid position and layout values. Sizes, pads and spaces are kept as strings
// (numbers are also accepted); a null value means "not set", so the table defaults apply.
package com.esotericsoftware.tablelayout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

public class Cell<C> {
	final Table table;
	C widget;
	String name;
	int row, column;
	boolean endRow;
	String minWidth, minHeight, prefWidth, prefHeight, maxWidth, maxHeight;
	String spaceTop, spaceLeft, spaceBottom, spaceRight, padTop, padLeft, padBottom, padRight;
	Float fillX, fillY;
	Integer align, expandX, expandY, colspan;
	Boolean ignore, uniformX, uniformY;
	String scaling;

	public Cell(Table table) {
		this.table = table;
	}

	/** Copies the values (not the widget) of another cell. */
	public void set(Cell other) {
		minWidth = other.minWidth;
		minHeight = other.minHeight;
		prefWidth = other.prefWidth;
		prefHeight = other.prefHeight;
		maxWidth = other.maxWidth;
		maxHeight = other.maxHeight;
		space(other.spaceTop, other.spaceLeft, other.spaceBottom, other.spaceRight);
		pad(other.padTop, other.padLeft, other.padBottom, other.padRight);
		fill(other.fillX, other.fillY);
		align = other.align;
		expandX = other.expandX;
		expandY = other.expandY;
		colspan = other.colspan;
		ignore = other.ignore;
		uniform(other.uniformX, other.uniformY);
		scaling = other.scaling;
	}

	private static String str(float value) {
		return Float.toString(value);
	}

	/** A string value as a number (0 when unset or not a number). */
	public static float toFloat(String value) {
		if (value == null) return 0;
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** Puts the widget into this cell in place of the old one (which leaves the table). */
	public Cell<C> setWidget(C widget) {
		if (this.widget == widget) return this;
		Actor old = (Actor) this.widget;
		this.widget = null;
		if (old != null && old.parent == table) old.remove();
		this.widget = widget;
		if (widget != null) table.addActor((Actor) widget);
		table.invalidate();
		return this;
	}

	public C getWidget() {
		return widget;
	}

	/** Drops the widget without touching the table's children. */
	public void clearWidget() {
		widget = null;
	}

	public String getName() {
		return name;
	}

	public Cell<C> setName(String name) {
		this.name = name;
		return this;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public boolean isEndRow() {
		return endRow;
	}

	/** Makes this the last cell of its row. */
	public void endRow() {
		endRow = true;
	}

	public void setPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public Cell<C> minSize(String width, String height) {
		minWidth = width;
		minHeight = height;
		return this;
	}

	public Cell<C> prefSize(String width, String height) {
		prefWidth = width;
		prefHeight = height;
		return this;
	}

	public Cell<C> maxSize(String width, String height) {
		maxWidth = width;
		maxHeight = height;
		return this;
	}

	public Cell<C> minWidth(float width) {
		minWidth = str(width);
		return this;
	}

	public Cell<C> minHeight(float height) {
		minHeight = str(height);
		return this;
	}

	public Cell<C> prefWidth(String width) {
		prefWidth = width;
		return this;
	}

	public Cell<C> prefHeight(String height) {
		prefHeight = height;
		return this;
	}

	/** Sets min, pref and max width. */
	public Cell<C> width(float width) {
		minWidth = prefWidth = maxWidth = str(width);
		return this;
	}

	public Cell<C> height(float height) {
		minHeight = prefHeight = maxHeight = str(height);
		return this;
	}

	public Cell<C> space(String top, String left, String bottom, String right) {
		spaceTop = top;
		spaceLeft = left;
		spaceBottom = bottom;
		spaceRight = right;
		return this;
	}

	public Cell<C> spaceTop(float space) {
		spaceTop = str(space);
		return this;
	}

	public Cell<C> spaceLeft(float space) {
		spaceLeft = str(space);
		return this;
	}

	public Cell<C> spaceBottom(float space) {
		spaceBottom = str(space);
		return this;
	}

	public Cell<C> spaceRight(float space) {
		spaceRight = str(space);
		return this;
	}

	public Cell<C> pad(String pad) {
		return pad(pad, pad, pad, pad);
	}

	public Cell<C> pad(String top, String left, String bottom, String right) {
		padTop = top;
		padLeft = left;
		padBottom = bottom;
		padRight = right;
		return this;
	}

	public Cell<C> pad(float pad) {
		return pad(str(pad));
	}

	public Cell<C> pad(float top, float left, float bottom, float right) {
		return pad(str(top), str(left), str(bottom), str(right));
	}

	public Cell<C> padLeft(float pad) {
		padLeft = str(pad);
		return this;
	}

	public Cell<C> padRight(float pad) {
		padRight = str(pad);
		return this;
	}

	public Cell<C> fill() {
		return fill(1f, 1f);
	}

	public Cell<C> fillX() {
		fillX = 1f;
		return this;
	}

	public Cell<C> fillY() {
		fillY = 1f;
		return this;
	}

	public Cell<C> fill(Float x, Float y) {
		fillX = x;
		fillY = y;
		return this;
	}

	public Cell<C> expand() {
		return expand(1, 1);
	}

	public Cell<C> expandX() {
		expandX = 1;
		return this;
	}

	public Cell<C> expand(boolean x, boolean y) {
		return expand(x ? 1 : 0, y ? 1 : 0);
	}

	public Cell<C> expand(Integer x, Integer y) {
		expandX = x;
		expandY = y;
		return this;
	}

	/** Align bits: 1 center, 2 top, 4 bottom, 8 left, 16 right. */
	public Cell<C> align(Integer align) {
		this.align = align;
		return this;
	}

	/** "top", "bottom", "left", "right", "center" or several of them. */
	public Cell<C> align(String align) {
		return align(Table.toAlign(align));
	}

	private Cell<C> side(int bits, int clear) {
		align = ((align == null ? 1 : align) & ~clear & ~1) | bits;
		return this;
	}

	public Cell<C> center() {
		align = 1;
		return this;
	}

	public Cell<C> top() {
		return side(2, 4);
	}

	public Cell<C> left() {
		return side(8, 16);
	}

	public Cell<C> right() {
		return side(16, 8);
	}

	public Cell<C> colspan(Integer colspan) {
		this.colspan = colspan;
		return this;
	}

	public Cell<C> ignore(Boolean ignore) {
		this.ignore = ignore;
		return this;
	}

	public Cell<C> uniform(Boolean x, Boolean y) {
		uniformX = x;
		uniformY = y;
		return this;
	}

	public Cell<C> scaling(String scaling) {
		this.scaling = scaling;
		return this;
	}

	public String getMinWidth() {
		return minWidth;
	}

	public String getMinHeight() {
		return minHeight;
	}

	public String getPrefWidth() {
		return prefWidth;
	}

	public String getPrefHeight() {
		return prefHeight;
	}

	public String getMaxWidth() {
		return maxWidth;
	}

	public String getMaxHeight() {
		return maxHeight;
	}

	public String getSpaceTop() {
		return spaceTop;
	}

	public String getSpaceLeft() {
		return spaceLeft;
	}

	public String getSpaceBottom() {
		return spaceBottom;
	}

	public String getSpaceRight() {
		return spaceRight;
	}

	public String getPadTop() {
		return padTop;
	}

	public String getPadLeft() {
		return padLeft;
	}

	public String getPadBottom() {
		return padBottom;
	}

	public String getPadRight() {
		return padRight;
	}

	public Float getFillX() {
		return fillX;
	}

	public Float getFillY() {
		return fillY;
	}

	public Integer getAlign() {
		return align;
	}

	public Integer getExpandX() {
		return expandX;
	}

	public Integer getExpandY() {
		return expandY;
	}

	public Integer getColspan() {
		return colspan;
	}

	public Boolean getIgnore() {
		return ignore;
	}

	public Boolean getUniformX() {
		return uniformX;
	}

	public Boolean getUniformY() {
		return uniformY;
	}

	public String getScaling() {
		return scaling;
	}
}
