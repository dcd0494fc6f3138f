package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Switches the digger's anger mode.
 */
public class SetAngryMessage extends AbstractUnitMessage {
	public boolean angry;

	@Override
	public void reset() {
		super.reset();
		angry = false;
	}
}
