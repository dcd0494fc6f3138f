/*
 * Holds one location's state: its static LocationInfo, completion and lock flags, and the
 * survival-mode counters for best run, score, level, lives, best score and rebirths.
 */
package com.cm.digger.model.location;

import com.cm.digger.model.info.LocationInfo;

import lorvario.util.lang.AbstractEntity;

public class Location extends AbstractEntity {

    public LocationInfo locationInfo;

    public boolean completed;
    public boolean locked;


    public int survivalBestRun;
    public int survivalScore;
    public int survivalLevel;
    public int survivalLives;
    public int survivalBestScore;
    public int survivalRebirthCount;


}
