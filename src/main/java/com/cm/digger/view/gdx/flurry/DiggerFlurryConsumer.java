package com.cm.digger.view.gdx.flurry;

import lorvario.common.gdx.api.FlurryConsumer;

/**
 * The game's Flurry consumer bean. MainScreen autowires it, so it exists from the main menu on;
 * the event mapping is FlurryConsumer's.
 */
public class DiggerFlurryConsumer extends FlurryConsumer {
}
