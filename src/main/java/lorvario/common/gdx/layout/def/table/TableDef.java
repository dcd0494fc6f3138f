/*
 * Builds a scene2d Table from a layout definition. It reuses the actor that resolveActor supplies,
 * or creates a new Table, then applies bounds, the debug and clip flags and the default cell
 * settings. After that it walks the row definitions in order, and each row's cell definitions in
 * order. Every RowDef opens a new table row, and each cell's actor is created, optionally
 * registered by name and added. The table is packed last, if requested.
 */
package lorvario.common.gdx.layout.def.table;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.layout.def.AbstractComponentDef;
import lorvario.common.gdx.layout.def.ViewDef;
import lorvario.context.impl.layout.LayoutCreateContext;
import lorvario.util.lang.LangHelper;

public class TableDef extends AbstractComponentDef {

	public Boolean debug, pack;

	public boolean clip;

	public CellDef defaults;

	@Override
	public Actor createLayout(LayoutCreateContext<Group, ViewDef> createContext, Group parent) {
		Actor actor = resolveActor(createContext);
		// A resolved actor must be a Table, or this cast throws ClassCastException.
		Table table = (Table) (actor == null ? new Table() : actor);

		applyBounds(table, parent);

		if (Boolean.TRUE.equals(debug)) {
			table.debug();
		}

		table.setClip(clip);

		if (defaults != null) {
			// Defaults are applied with a null actor because they configure the shared default
			// cell, not any particular child.
			defaults.apply(table.defaults(), createContext, null);
		}

		if (!LangHelper.isEmpty(children)) {
			for (int i = 0; i < children.size(); i++) {
				RowDef rowDef = (RowDef) children.get(i);
				table.row();

				if (!LangHelper.isEmpty(rowDef.children)) {
					for (int j = 0; j < rowDef.children.size(); j++) {
						CellDef cellDef = (CellDef) rowDef.children.get(j);
						Actor childActor = cellDef.createLayout(createContext, table);
						// A child that already has a cell in this table would be added twice, so
						// this is reported through fail before add is reached.
						if (table.getCell(childActor) != null) {
							fail("Actor already added to the table, actor:" + GdxHelper.toString(childActor)
									+ ", table:" + GdxHelper.toString(table));
						}

						if (cellDef.name != null) {
							table.register(cellDef.name, childActor);
						}

						cellDef.apply(table.add(childActor), createContext, childActor);
					}
				}
			}
		}

		// Packing comes after every cell is added, so the size reflects all the content.
		if (Boolean.TRUE.equals(pack)) {
			table.pack();
		}

		return table;
	}
}
