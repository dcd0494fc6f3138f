package com.cm.digger.unit.handlers.digger;

import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.messages.SetAngryMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

/**
 * Switches the digger's anger mode, in which it eats monsters. Each new anger mode counts its
 * eaten monsters from 0, since the kill points double with each one.
 */
public class SetAngryHandler extends AbstractUnitMessageHandler<SetAngryMessage> {

	@Override
	public void handleUnitMessage(Unit unit, SetAngryMessage message) {
		Digger digger = unit.get(Digger.class);
		if (digger.angry != message.angry) {
			digger.angry = message.angry;
			digger.angryChangeTime = unit.getTime();
			if (digger.angry) {
				digger.angerModeMobs = 0;
			}
			unit.fireNotificationEvent(DN.DIGGER_ANGRY_CHANGED);
		}
	}

}
