package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Breaks a falling bag that has dropped more than one row; it leaves its content.
 */
public class BreakBagMessage extends AbstractUnitMessage {
}
