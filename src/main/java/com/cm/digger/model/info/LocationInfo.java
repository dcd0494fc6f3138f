package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

/**
 * One location (chapter): a range of worlds sharing art named by name.
 */
@BeanModelInfo(description = "location")
public class LocationInfo extends AbstractEntity {

	private static final long serialVersionUID = -1836071583432904533L;

	/** position in the location list */
	public int index;
	/** asset key of the location art */
	public String name;
	/** first and last world index of the location, inclusive */
	public int firstLevelIndex;
	public int lastLevelIndex;
	public int unlockPrice;
	public int survivalMaxPossibleScore;
	public int arcadeMaxPossibleScore;
	/** "r,g,b" with components 0-255 */
	public String outlineColor;
}
