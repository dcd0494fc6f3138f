/*
 * Defines two bonus modes, each tagged with a short code string.
 */
package com.cm.digger.model.world;

public enum BonusMode {

    BAG_DODGER("BD"), MONSTERS_HUNT("MH");

    public final String code;

    BonusMode(String code) {
        this.code = code;
    }
}
