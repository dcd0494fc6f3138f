/*
 * Holds one level's state: its location, index, lock flag, how it was completed, stars earned and
 * best score. unlockStars is transient, so Java serialization skips it.
 */
package com.cm.digger.model.level;

import com.cm.digger.model.location.Location;

import lorvario.util.lang.AbstractEntity;

public class Level extends AbstractEntity {

    public enum Completion {
        EMERALDS, MONSTERS
    }

    public transient int unlockStars;
    public Location location;
    public int index;
    public boolean completedByDiamonds;
    public boolean completedByMonsters;
    public boolean locked;
    public int completedStars;
    public int bestScore;
}
