/*
 * Holds one price value as an id-bearing entity; UpgradePriceInfo keeps a list of these in its
 * price category field.
 */
package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractIdEntity;

@BeanModelInfo(description = "upgrade price")
public class PriceCategory extends AbstractIdEntity {

    private static final long serialVersionUID = -2582186341997011499L;
    
    @BeanModelInfo(description = "upgrade price")
    public int price;
    
}
