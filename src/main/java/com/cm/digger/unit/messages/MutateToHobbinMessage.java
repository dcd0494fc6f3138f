package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Turns a mob into a hobbin, or back when isReverseMutation.
 */
public class MutateToHobbinMessage extends AbstractUnitMessage {
	public boolean isReverseMutation;

	@Override
	public void reset() {
		super.reset();
		isReverseMutation = false;
	}
}
