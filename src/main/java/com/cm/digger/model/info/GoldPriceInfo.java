/*
 * Configures one gold purchase option: its zero-based index among the gold prices and the coins
 * credited to the player on purchase.
 */
package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractIdEntity;

@BeanModelInfo(description = "gold price")
public class GoldPriceInfo extends AbstractIdEntity {
    
    private static final long serialVersionUID = -4939015557576635857L;
    
    @BeanModelInfo(description = "zero-based index")
    public int index;
    
    @BeanModelInfo(description = "amount of coins user will get on purchase")
    public int coins;
}
