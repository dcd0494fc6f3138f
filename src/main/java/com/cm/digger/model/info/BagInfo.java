package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;

/**
 * The bag unit; moveSpeed is its push speed, and these fields are copied into Bag.
 */
@BeanModelInfo(description = "bag object")
public class BagInfo extends ObjectInfo {

	private static final long serialVersionUID = -2265402871962383361L;

	public Float fallSpeed;
	public Float jitterTime;
}
