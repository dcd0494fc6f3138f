package com.cm.digger.api.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cm.digger.model.level.Level;
import com.cm.digger.model.player.Player;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.EmeraldCollector;
import com.cm.digger.unit.components.Gold;
import com.cm.digger.unit.components.GoldCollector;

import org.junit.Test;

import lorvario.common.gdx.unit.Unit;

/**
 * Digging, emeralds and bags in arcade worlds without monsters.
 */
public class DiggingTest extends WorldTestBase {

	@Test
	public void diggerDigsItsTunnelInTheLoadedGrid() {
		World world = worldApi.loadWorld(0);

		assertEquals(15, world.width);
		assertEquals(10, world.height);
		assertTrue(world.getCell(7, 9).isEmpty());
		assertTrue(world.getCell(6, 9).isFilled());
		assertEquals(8, world.emeraldCount);
		assertEquals(world.getCell(7, 9), digger().get(Bounds.class).cell);

		move(Dir.W);
		play(1);

		Bounds bounds = digger().get(Bounds.class);
		assertEquals(9, bounds.y, 0);
		assertTrue(bounds.x < 4);
		assertTrue(world.getCell(6, 9).isEmpty());
		assertTrue(world.getCell(5, 9).isEmpty());
		assertTrue(world.getCell(7, 8).isFilled());
	}

	@Test
	public void eightEmeraldsInARowGiveTheComboAndCompleteTheLevel() {
		World world = worldApi.loadWorld(0);
		Player player = apiHolder.getPlayerApi().getPlayer();
		int coins = player.coins.getValue();

		driveTo(14, 9);
		assertEquals(7, digger().get(EmeraldCollector.class).count);
		assertEquals(7 * 25, world.score);
		assertFalse(events.contains(WorldApi.EVENT_COMBO_GAINED));

		driveTo(14, 8);
		assertEquals(8, digger().get(EmeraldCollector.class).combo);
		assertEquals(8 * 25 + 250, world.score);
		assertTrue(events.contains(WorldApi.EVENT_COMBO_GAINED));

		assertEquals(Level.Completion.EMERALDS, world.completion);
		assertTrue(events.contains(WorldApi.EVENT_WORLD_COMPLETED));
		assertEquals(3, world.stars);
		assertEquals(coins + 10, player.coins.getValue().intValue());
		Level level = apiHolder.getLevelApi().getLevel(0);
		assertTrue(level.completedByDiamonds);
		assertEquals(3, level.completedStars);
		assertFalse(apiHolder.getLevelApi().getLevel(1).locked);
	}

	@Test
	public void pushedBagFallsBreaksAndItsGoldIsEaten() {
		World world = worldApi.loadWorld(1);
		Unit bagUnit = world.getCell(8, 5).units.get(0);
		assertTrue(bagUnit.get(Bag.class).gold);

		driveTo(7, 5);
		move(Dir.E);
		play(0.7f);
		assertTrue(bagUnit.get(Bag.class).falling);
		assertEquals(9, bagUnit.get(Bounds.class).x, 0);
		move(null);
		play(1);

		assertFalse(bagUnit.managed());
		Unit gold = worldApi.getUnitManager().getUnits(Gold.class).get(0);
		assertEquals(world.getCell(9, 8), gold.get(Bounds.class).cell);

		driveTo(9, 5);
		driveTo(9, 8);
		assertEquals(1, digger().get(GoldCollector.class).count);
		assertEquals(500, world.score);
		assertTrue(worldApi.getUnitManager().getUnits(Gold.class).isEmpty());
	}
}
