/*
 * Records one daily bonus that was handed out: the day number, the coins given and the collection
 * item given, kept in public fields with a one-line text form.
 */
package com.cm.digger.model.dailybonus;

import com.cm.digger.model.collections.CollectionItem;

import lorvario.util.lang.AbstractEntity;

public class DailyBonus extends AbstractEntity {

    private static final long serialVersionUID = -8242842122137476099L;
    
    public int dayNum;
    public int givenMoneyBonus;
    public CollectionItem givenCollectionItem;
    
    public DailyBonus() {
    }

    @Override
    public String toString() {
        // Builds one line from the three fields; with dayNum 3, givenMoneyBonus 50 and no item set
        // it returns "day: 3; givenMoneyBonus=50, givenCollectionItem=null; ".
        StringBuffer sb = new StringBuffer();
        sb.append("day: ").append(dayNum).append("; ");
        sb.append("givenMoneyBonus=").append(givenMoneyBonus)
            .append(", givenCollectionItem=").append(givenCollectionItem).append("; ");
        return sb.toString();
    }
}
