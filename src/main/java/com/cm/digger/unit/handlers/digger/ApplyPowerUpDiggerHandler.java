/*
 * Applies a collected power-up to the digger unit. The power-up kind comes from the id of the
 * power-up unit carried by the message, and each kind becomes messages or calls on the digger.
 * Anger and immateriality switch on at once. Each is then paired with an earlier expiry warning
 * and a scheduled message that carries its default values. Boost hands its whole timing to a
 * posted speed-change message.
 */
package com.cm.digger.unit.handlers.digger;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.powerup.PowerUpType;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.messages.ApplyPowerUpMessage;
import com.cm.digger.unit.messages.ChangeSpeedMessage;
import com.cm.digger.unit.messages.SetAngryMessage;
import com.cm.digger.unit.messages.SetImmaterialMessage;
import com.cm.digger.unit.messages.ShootMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class ApplyPowerUpDiggerHandler extends AbstractUnitMessageHandler<ApplyPowerUpMessage> {

	@Autowired
	public ApiHolder apiHolder;
	
	@Override
	public void handleUnitMessage(Unit unit, ApplyPowerUpMessage message) {
		PowerUpType powerUpType = PowerUpType.fromUnitId(message.powerUpUnit.getId());
		Digger digger = unit.get(Digger.class);
		
		// fromUnitId may yield null for an unknown id. The assertion only runs with assertions
		// enabled; without them, the switch on a null enum throws NullPointerException.
		assert powerUpType != null;
		
		switch (powerUpType) {
		case BOOST:
			ChangeSpeedMessage dmsg = unit.createMessage(ChangeSpeedMessage.class);
			dmsg.multiplier = digger.boostAcceleration;
			dmsg.type = Move.SpeedModifierType.BOOST;
			
			// The timeout and the warning time travel inside the message, so the speed handler
			// owns the boost timing and nothing is scheduled here.
			dmsg.timeout = digger.boostDuration;
			dmsg.expirationNotification = digger.boostExpirationNotificationTime;
			
			unit.postMessage(dmsg);
			break;
		case CHERRY:
			// Clearing earlier scheduled anger messages and warnings first makes a second cherry
			// restart the period, so the first cherry's expiry cannot end the new one early.
			unit.removeScheduledMessages(SetAngryMessage.class);
			unit.removeScheduledNotificationEvents(DN.DIGGER_ANGRY_EXPIRES);
			
			SetAngryMessage amsg = unit.createMessage(SetAngryMessage.class);
			amsg.angry = true;
			unit.sendMessage(amsg);

			// The warning fires angerExpirationNotificationTime before the end, e.g. duration 10
			// and notification time 3 give a warning after 7.
			unit.scheduleNotificationEvent(DN.DIGGER_ANGRY_EXPIRES, 
				digger.angerDuration - digger.angerExpirationNotificationTime);
			
			// The scheduled message is created without setting angry, so it carries the field's
			// default when delivered after angerDuration.
			unit.scheduleMessage(unit.createMessage(SetAngryMessage.class), digger.angerDuration);
			break;
		case IMMATERIALITY:
			unit.removeScheduledMessages(SetImmaterialMessage.class);
			unit.removeScheduledNotificationEvents(DN.DIGGER_IMMATERIAL_EXPIRES);
			
			SetImmaterialMessage simsg = unit.createMessage(SetImmaterialMessage.class);
			simsg.immaterial = true;
			unit.sendMessage(simsg);
			

			unit.scheduleNotificationEvent(DN.DIGGER_IMMATERIAL_EXPIRES, 
				digger.immaterialityDuration - digger.immaterialityExpirationNotificationTime);

			
			unit.scheduleMessage(unit.createMessage(SetImmaterialMessage.class), digger.immaterialityDuration);
			break;
		case LIFE:
			// Lives are counted per player, so they go through the player API rather than the
			// unit.
			apiHolder.getPlayerApi().addLives(1);
			break;
		case RELOAD:
			ShootMessage smsg = unit.createMessage(ShootMessage.class);
			smsg.reload = true;
			unit.sendMessage(smsg);
			break;
		default:
			assert false;
		}		
	}

}
