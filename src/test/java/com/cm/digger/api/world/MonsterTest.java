package com.cm.digger.api.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cm.digger.model.level.Level;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.messages.ShootMessage;

import java.util.List;

import org.junit.Test;

import lorvario.common.gdx.unit.Unit;

/**
 * A nobbin comes from the spawn cell through the tunnel to the digger (world 5).
 */
public class MonsterTest extends WorldTestBase {

	private Unit firstMob() {
		List<Unit> mobs = worldApi.getUnitManager().getUnits(Mob.class);
		return mobs.isEmpty() ? null : mobs.get(0);
	}

	@Test
	public void monsterFindsAndKillsTheDiggerAndTheGameEnds() {
		worldApi.loadWorld(5);
		assertEquals(1, apiHolder.getPlayerApi().getPlayer().lives.getValue().intValue());
		play(1);
		Unit mob = firstMob();
		assertTrue(mob.get(Bounds.class).x < 14);
		assertEquals(0, mob.get(Bounds.class).y, 0);

		play(5);
		assertNull(digger());
		assertEquals(0, apiHolder.getPlayerApi().getPlayer().lives.getValue().intValue());
		assertTrue(events.contains(WorldApi.EVENT_WORLD_FAILED));
	}

	@Test
	public void bulletKillsTheMonsterAndCompletesTheLevel() {
		World world = worldApi.loadWorld(5);
		move(Dir.N);
		play(0.3f);
		move(null);
		// wait until the nobbin comes down the digger's column
		for (int i = 0; i < 600 && (firstMob() == null || firstMob().get(Bounds.class).x != 7); i++) {
			play(DT);
		}
		digger().sendMessage(ShootMessage.class);
		play(1);

		assertTrue(worldApi.getUnitManager().getUnits(Mob.class).isEmpty());
		assertEquals(250, world.score);
		assertEquals(1, world.mobCountDestroyed);
		assertEquals(Level.Completion.MONSTERS, world.completion);
		assertTrue(apiHolder.getLevelApi().getLevel(5).completedByMonsters);
	}
}
