/*
 * Contract for the in-game tutorial: a global on/off switch, a shown flag for each tutorial page,
 * a tip index, and events announcing that a page should show or was closed. The constant keys name
 * the preference entries that persist these values.
 */
package com.cm.digger.api.tutorial;

import com.cm.digger.model.player.TutorialPage;
import com.cm.digger.model.world.Dir;

import lorvario.common.gdx.api.Api;
import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.event.EventHelper;

public interface TutorialApi extends Api {

    String EVENT_PREFIX = EventHelper.getEventPrefix(TutorialApi.class);
    String EVENT_PREFIX_SHOW_TUTORIAL_PAGE = EVENT_PREFIX + "_SHOW_TUTORIAL_PAGE";
    String EVENT_PREFIX_CLOSED_TUTORIAL_PAGE = EVENT_PREFIX + "_CLOSED_TUTORIAL_PAGE";
    String ENTRY_KEY_TUTORIAL_ON = "tutorial_on";
    String ENTRY_KEY_TUTORIAL_PAGE_NAV = "tutorial_nav";
    String ENTRY_KEY_TUTORIAL_PAGE_SHOOT = "tutorial_shoot";
    String ENTRY_KEY_TUTORIAL_PAGE_RELOAD = "tutorial_reload";
    String ENTRY_KEY_TIPS_ID = "tips_id";

    boolean isTutorialOn();

    void switchTutorialState(boolean isOn);

    boolean isTutorialPageShown(TutorialPage type);

    void markTutorialPageShown(TutorialPage type);

    int getTipsId();

    void setTipsId(int tipId);

    void fireTutorialClosedEvent(TutorialPage type, Unit connectedUnit, Dir diggerShootDirection);
}
