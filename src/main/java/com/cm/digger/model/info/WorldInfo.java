/*
 * Describes one level layout: the mob spawn order in mobs, the cell grid in content, and limits on
 * mob counts. The char constants define the letters used in the grid and in the sequence, and the
 * mob letters are taken from MobType so both use the same characters.
 */
package com.cm.digger.model.info;

import com.cm.digger.model.world.MobType;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractIdEntity;

public class WorldInfo extends AbstractIdEntity {

    private static final long serialVersionUID = 8602415503144745298L;

    /**
     * Read from each MobType constant's c field when the class initializes, so a letter changed in
     * MobType changes these values without any edit here.
     */
    public static final char  MOB_NOBBIN   = MobType.NOBBIN.c;
    public static final char  MOB_HOBBIN   = MobType.HOBBIN.c;
    public static final char  MOB_ROBBIN   = MobType.ROBBIN.c;
    public static final char  MOB_DOBBIN   = MobType.DOBBIN.c;
    public static final char  MOB_BOBBIN   = MobType.BOBBIN.c;
    /**
     * Cell characters for content; the legend in the content description is built from these
     * constants, except the tunnel entry, which is written as literal text.
     */
    public static final char  EMERALD      = 'e';
    public static final char  BAG_GOLD       = 'g';
    public static final char  BAG_BOOST       = 'b';
    public static final char  BAG_NAPALM       = 'n';
    public static final char  BAG_LIFE       = 'l';
    public static final char  BAG_CHARGE       = 'c';
    public static final char  BAG_FREEZE       = 'f';
    public static final char  BAG_IMMATERIALITY       = 'i';
    public static final char  GROUND       = '.';
    public static final char  TUNNEL       = ' ';

    /**
     * A blank layout of ten newline-terminated rows made only of TUNNEL spaces.
     */
    public static final String EMPTY_WORLD =
        ""
        + "               \n"
        + "               \n"
        + "               \n"
        + "               \n"
        + "               \n"
        + "               \n"
        + "               \n"
        + "               \n"
        + "               \n"
        + "               \n"
        ;

    /**
     * Read one character per mob; for example "nnh" describes three mobs, two nobbins followed by
     * a hobbin.
     */
    @BeanModelInfo(description = "<html>mob generation sequence, each character represents mob type, legend:<br>" +
                                            "n - nobbin<br>" +
                                            "h - hobbin<br>" +
                                            "r - robbin<br>" +
                                            "d - dobbin<br>" +
                                            "b - bobbin<br>" +
                                            "</html>",
            input = "textarea",
            font = "Monospaced, plain, 12"
    )
    public String mobs;

    /**
     * Rows are separated by line breaks and each character is one cell, so a row "..e g" holds
     * ground, ground, emerald, tunnel and a gold bag.
     */
    @BeanModelInfo(description = "<html>world content, CRLF separated lines, each character represents cell, legend:<br>" +
        "(space) - tunnel<br>" +
        GROUND + " - ground<br>" +
        EMERALD + " - emerald<br>" +
        BAG_GOLD + " - bag with gold<br>" +
        BAG_BOOST + " - bag with boost<br>" +
        BAG_NAPALM + " - bag with napalm<br>" +
        BAG_LIFE + " - bag with life<br>" +
        BAG_CHARGE + " - bag with charge<br>" +
        BAG_FREEZE + " - bag with freeze<br>" +
        BAG_IMMATERIALITY + " - bag with immateriality<br>" +
                                            "</html>",
            input = "textarea",
            font = "Monospaced, plain, 12"
    )
    public String content;
    
    /**
     * Nothing here checks that mobCountOnScreen stays at or below mobCountTotal, or that
     * mobCountTotal matches the length of mobs.
     */
    @BeanModelInfo(description = "Max number of mobs on the screen at a time")
    public int mobCountOnScreen;
    
    @BeanModelInfo(description = "Total number of mobs on the level")
    public int mobCountTotal;
      
}
