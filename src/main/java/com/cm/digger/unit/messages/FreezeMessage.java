package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Freezes a Freezable unit for its time.
 */
public class FreezeMessage extends AbstractUnitMessage {
}
