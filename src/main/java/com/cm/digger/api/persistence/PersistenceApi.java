package com.cm.digger.api.persistence;

import lorvario.common.gdx.api.Api;

/**
 * Saves the game data when it changes.
 */
public interface PersistenceApi extends Api {
}
