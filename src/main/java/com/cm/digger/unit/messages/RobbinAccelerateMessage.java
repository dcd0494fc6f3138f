package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Starts the run of a ready robbin.
 */
public class RobbinAccelerateMessage extends AbstractUnitMessage {
}
