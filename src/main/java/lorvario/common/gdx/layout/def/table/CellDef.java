package lorvario.common.gdx.layout.def.table;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.common.gdx.layout.def.AbstractComponentDef;
import lorvario.common.gdx.layout.def.ViewDef;
import lorvario.context.impl.layout.LayoutCreateContext;
import lorvario.util.lang.LangHelper;

/**
 * One cell of a TableDef row: its content is built like any def, and the set (non-null) cell
 * properties are applied to the table cell. Sizes and pads are tablelayout values ("4", "50%"...).
 */
public class CellDef extends AbstractComponentDef {

	/**
	 * Registers the cell's actor in the table under this name.
	 */
	public String name;

	public String align;

	public Integer colspan;

	public Integer expandX, expandY;

	public Float fillX, fillY;

	public String pad, padTop, padLeft, padBottom, padRight;

	public String minWidth, minHeight, prefWidth, prefHeight, maxWidth, maxHeight;

	/**
	 * Applies the set properties, keeping the cell's own value where only one of a pair is set.
	 * The actor is null for the table defaults.
	 */
	public void apply(Cell cell, LayoutCreateContext<Group, ViewDef> ctx, Actor actor) {
		if (align != null) {
			cell.align(align);
		}
		if (colspan != null) {
			cell.colspan(colspan);
		}
		if (expandX != null || expandY != null) {
			cell.expand(LangHelper.nvl(expandX, cell.getExpandX(), 0), LangHelper.nvl(expandY, cell.getExpandY(), 0));
		}
		if (fillX != null || fillY != null) {
			cell.fill(LangHelper.nvl(fillX, cell.getFillX(), 0f), LangHelper.nvl(fillY, cell.getFillY(), 0f));
		}
		if (pad != null) {
			cell.pad(pad);
		}
		if (padTop != null || padLeft != null || padBottom != null || padRight != null) {
			cell.pad(LangHelper.nvl(padTop, cell.getPadTop()), LangHelper.nvl(padLeft, cell.getPadLeft()),
					LangHelper.nvl(padBottom, cell.getPadBottom()), LangHelper.nvl(padRight, cell.getPadRight()));
		}
		if (minWidth != null || minHeight != null) {
			cell.minSize(LangHelper.nvl(minWidth, cell.getMinWidth()), LangHelper.nvl(minHeight, cell.getMinHeight()));
		}
		if (prefWidth != null || prefHeight != null) {
			cell.prefSize(LangHelper.nvl(prefWidth, cell.getPrefWidth()), LangHelper.nvl(prefHeight, cell.getPrefHeight()));
		}
		if (maxWidth != null || maxHeight != null) {
			cell.maxSize(LangHelper.nvl(maxWidth, cell.getMaxWidth()), LangHelper.nvl(maxHeight, cell.getMaxHeight()));
		}
	}
}
