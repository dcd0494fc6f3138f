package com.cm.digger.model.info;

import java.util.ArrayList;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

/**
 * All world maps; worlds[i] is level i.
 */
@BeanModelInfo(description = "worlds")
public class WorldsInfo extends AbstractEntity {

	private static final long serialVersionUID = 4402117405521848723L;

	public ArrayList<WorldInfo> worlds;
}
