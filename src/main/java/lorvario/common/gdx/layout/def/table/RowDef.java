package lorvario.common.gdx.layout.def.table;

import lorvario.common.gdx.layout.def.AbstractComponentDef;

/**
 * One row of a TableDef; its children are the CellDefs of the row.
 */
public class RowDef extends AbstractComponentDef {
}
