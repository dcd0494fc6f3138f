/*
 * Lists four navigation modes: both, left, right or joystick.
 */
package com.cm.digger.model.player;

public enum NavigationType {
    BOTH, LEFT, RIGHT, JOYSTICK
}
