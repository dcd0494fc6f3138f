/*
 * Holds presentation tuning values: minimum and maximum blink intervals for gold, boost, emerald
 * and reload indicators; delays before the emerald combo score, the level-end popup and the
 * navigation tutorial; and joystick and shoot-area sizes in pixels.
 */
package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "digger view settings")
public class ViewSettingsInfo extends AbstractEntity {

    /** serialVersionUID */
    private static final long serialVersionUID = -7850992270294849882L;

    /**
     * Each blink setting is a min and max pair of boxed Floats, and nothing here checks that
     * either is non-null or that min is at most max; 0.5 and 2.0 give intervals between half a
     * second and two seconds.
     */
    @BeanModelInfo(description = "minimum interval (sec) between gold blinks")
    public Float              goldBlinkIntervalMin;

    @BeanModelInfo(description = "maximum interval (sec) between gold blinks")
    public Float              goldBlinkIntervalMax;

    @BeanModelInfo(description = "minimum interval (sec) between boost blinks")
    public Float              boostBlinkIntervalMin;

    @BeanModelInfo(description = "maximum interval (sec) between boost blinks")
    public Float              boostBlinkIntervalMax;
    
    @BeanModelInfo(description = "minimum interval (sec) between emerald blinks")
    public Float              emeraldBlinkIntervalMin;

    @BeanModelInfo(description = "maximum interval (sec) between emerald blinks")
    public Float              emeraldBlinkIntervalMax;

    @BeanModelInfo(description = "minimum interval (sec) between reload blinks")
    public Float              reloadBlinkIntervalMin;

    @BeanModelInfo(description = "maximum interval (sec) between reload blinks")
    public Float              reloadBlinkIntervalMax;

    /**
     * Independent of the primitive float emeraldComboDelay in ModelSettingsInfo; nothing here
     * keeps the two equal.
     */
    @BeanModelInfo(description = "interval (sec) after which game will show emerald combo score")
    public Float              emeraldComboDelay;

    @BeanModelInfo(description = "interval (sec) after which game will show level ending popup")
    public Float              levelEndedPopupDelay;
    
    /**
     * An int pixel count: with 20, a drag of 10 pixels from the center is too short to start an
     * action.
     */
    @BeanModelInfo(description = "Amount of pixels to move joystick away from center to start an action")
    public int minRequiredJoystickShift;
    
    @BeanModelInfo(description = "Amount of pixels to cut from shoot area to provide better navigation")
    public int shootAreaCutSize;

    /**
     * Boxed Float like the other delays here, so it may be null.
     */
    @BeanModelInfo(description = "delay after which navigation tutorial wil be shown")
    public Float navigationTutorialPopupDelay;
}
