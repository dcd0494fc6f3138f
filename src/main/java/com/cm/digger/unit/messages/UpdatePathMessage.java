package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Asks the unit to find a new path.
 */
public class UpdatePathMessage extends AbstractUnitMessage {
}
