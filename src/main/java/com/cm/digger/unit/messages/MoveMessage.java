package com.cm.digger.unit.messages;

import com.cm.digger.model.world.Dir;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Requests a move in dir; null stops the unit.
 */
public class MoveMessage extends AbstractUnitMessage {
	public Dir dir;

	@Override
	public void reset() {
		super.reset();
		dir = null;
	}
}
