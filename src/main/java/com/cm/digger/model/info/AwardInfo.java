package com.cm.digger.model.info;

import com.cm.digger.model.awards.Award;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

/**
 * One award; it is gained when its counted value reaches requiredValue.
 */
@BeanModelInfo(description = "award")
public class AwardInfo extends AbstractEntity {

	private static final long serialVersionUID = 2018846263390150707L;

	public Award.AwardType type;
	public String name;
	public String description;
	public int requiredValue;
}
