package com.cm.digger.api.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cm.digger.api.upgrade.UpgradeApi;
import com.cm.digger.model.player.Player;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.model.upgrade.UpgradeType;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.events.DN;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.unit.event.NotificationEvent;

import org.junit.Test;

/**
 * Power-ups picked up in world 0, and an upgrade bought with coins.
 */
public class PowerUpAndUpgradeTest extends WorldTestBase {

	@Test
	public void boostAndCherryLastTheirTime() {
		World world = worldApi.loadWorld(0);
		worldApi.addUnit("boost", world.getCell(6, 9));
		worldApi.addUnit("cherry", world.getCell(4, 9));
		Move move = digger().get(Move.class);
		Digger digger = digger().get(Digger.class);

		move(Dir.W);
		play(0.4f);
		assertEquals(1.5f, move.speedMultiplier, 0);
		assertTrue(move.isSpeedModifierApplied(Move.SpeedModifierType.BOOST));
		play(0.4f);
		assertTrue(digger.angry);
		assertEquals(100 + 1000, world.score);

		play(1.0f);
		assertTrue(move.isSpeedModifierExpiring(Move.SpeedModifierType.BOOST));
		assertTrue(digger.angry);
		play(0.8f);
		assertEquals(1, move.speedMultiplier, 0);
		assertFalse(move.isSpeedModifierApplied(Move.SpeedModifierType.BOOST));
		assertFalse(digger.angry);
	}

	/** A cherry picked up while immaterial leaves the warning that immateriality is ending. */
	@Test
	public void cherryKeepsTheImmaterialityWarning() {
		World world = worldApi.loadWorld(0);
		worldApi.addUnit("immateriality", world.getCell(6, 9));
		worldApi.addUnit("cherry", world.getCell(4, 9));
		List<Object> warnings = new ArrayList<Object>();
		digger().addEventListener((unit, e) -> {
			if (e instanceof NotificationEvent)
				warnings.add(((NotificationEvent) e).id);
		});

		move(Dir.W);
		play(4);
		assertTrue(warnings.contains(DN.DIGGER_IMMATERIAL_EXPIRES));
		assertTrue(warnings.contains(DN.DIGGER_ANGRY_EXPIRES));
	}

	@Test
	public void upgradeBoughtWithCoinsSpeedsTheDiggerUp() {
		UpgradeApi upgradeApi = apiHolder.getUpgradeApi();
		Player player = apiHolder.getPlayerApi().getPlayer();
		apiHolder.getPlayerApi().addCoins(150);
		Upgrade speed = upgradeApi.getUpgrade(UpgradeType.SPEED);

		upgradeApi.increaseLevel(speed);

		assertEquals(1, speed.level);
		assertEquals(50, player.coins.getValue().intValue());
		assertEquals(5, upgradeApi.getUpgradedValue(4, UpgradeType.SPEED), 0);
		worldApi.loadWorld(0);
		assertEquals(5, digger().get(Move.class).speed, 0);
	}
}
