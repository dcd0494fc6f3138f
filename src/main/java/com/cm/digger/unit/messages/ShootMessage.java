/*
 * Unit message for a shot, with a reload flag that reset returns to false.
 */
package com.cm.digger.unit.messages;

import lorvario.common.gdx.unit.impl.AbstractUnitMessage;

public class ShootMessage extends AbstractUnitMessage {

	public boolean reload = false;
	
	@Override
	public void reset() {
		super.reset();
		// reset fields
		reload = false;
	}

}
