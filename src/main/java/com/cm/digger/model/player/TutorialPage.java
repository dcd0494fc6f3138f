/*
 * Lists the three tutorial pages: navigation, shooting and reloading.
 */
package com.cm.digger.model.player;

public enum TutorialPage {
    NAVIGATION,
    SHOOT,
    RELOAD,
}
