/*
 * Holds the text of one tip as an id-bearing entity, kept in RootInfo's tips list.
 */
package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractIdEntity;

@BeanModelInfo(description = "Tips info")
public class TipsInfo extends AbstractIdEntity {

    private static final long serialVersionUID = -1475828194947282945L;

    @BeanModelInfo(description = "tip text")
    public String text;
    
}
