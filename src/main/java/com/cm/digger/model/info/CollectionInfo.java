/*
 * Defines one archaeological collection for editing and loading: its zero-based position, the
 * ordered list of item shapes it contains, and the play mode and location index it is tied to.
 */
package com.cm.digger.model.info;

import com.cm.digger.model.world.PlayMode;

import java.util.ArrayList;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "collection style")
public class CollectionInfo extends AbstractEntity {

	private static final long serialVersionUID = -3929015554776635859L;

	@BeanModelInfo(description = "collection index (0-based)")
	public int index;

	@BeanModelInfo(description = "collection items")
	public ArrayList<CollectionItemInfo> items;
	
	@BeanModelInfo(description = "game mode (Arcade or Survival) to which belongs this collection")
	public PlayMode gameMode;
	
	@BeanModelInfo(description = "location index to which belongs this collection")
	public int locationIndex;

}
