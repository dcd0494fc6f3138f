/*
 * Defines one collection item by a text grid in shape, where each character is a cell marked with
 * CELL_FILLED or CELL_EMPTY.
 */
package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "collection item style")
public class CollectionItemInfo extends AbstractEntity {

	/**
	 * The legend in the shape description is built from these two constants, so changing a
	 * character also changes the legend; a shape with rows "xo" and "xx" has three filled cells.
	 */
	public static final char CELL_FILLED = 'x';
	public static final char CELL_EMPTY = 'o';
	
	private static final long serialVersionUID = -3929015554576635859L;
	
	@BeanModelInfo(description = "collection item index (0-based)")
	public int index;

	@BeanModelInfo(
			description = "<html>collection item shape, CRLF separated lines, each character represents cell, legend:<br>" +
					  CELL_EMPTY + " - empty cell<br>" +
					  CELL_FILLED + " - filled cell<br>" +
                    "</html>",
			input = "textarea",
			font = "Monospaced, plain, 12"
	)
	public String shape;


}
