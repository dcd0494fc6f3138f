package com.cm.digger.unit.messages;

import com.cm.digger.unit.components.Move;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

/**
 * Applies a speed modifier of the given type for timeout seconds; a warning event comes
 * expirationNotification seconds before the end.
 */
public class ChangeSpeedMessage extends AbstractUnitMessage {
	public float multiplier;
	public Move.SpeedModifierType type;
	public float timeout;
	public float expirationNotification;

	@Override
	public void reset() {
		super.reset();
		multiplier = 0;
		type = null;
		timeout = 0;
		expirationNotification = 0;
	}
}
