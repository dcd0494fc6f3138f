/*
 * Turns game activity into sound effects and music. It listens to daily-bonus, player and world
 * API events, and once a world is loaded it binds to that world's unit manager to receive unit
 * events, unit additions and manager events. Both init and the world-loaded event call bind, which
 * attaches a lives listener and a second world consumer; the world-destroyed event calls unbind to
 * detach them again. Timing state, namely the last reload pickup time and each bag's last push
 * sound time, delays or throttles some sounds. Music switches between the music adapter's selected
 * track and a cherry track while the digger is angry.
 */
package com.cm.digger.view.gdx.audio;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.dailybonus.DailyBonusApi;
import com.cm.digger.api.player.PlayerApi;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.powerup.BulletType;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.EmeraldCollector;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Robbin;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.unit.components.Teleportable;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.events.ItemCollectedEvent;
import com.cm.digger.unit.events.MoveSpeedModifierExpirationEvent;
import com.cm.digger.unit.events.MoveSpeedModifierUpdateEvent;
import com.cm.digger.unit.events.global.IncomingMobEvent;
import com.cm.digger.unit.messages.DestroyMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import lorvario.common.gdx.audio.impl.unit.UnitManagerSoundAdapter;
import lorvario.common.gdx.audio.impl.unit.info.SoundInfo;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.common.gdx.unit.UnitManagerEvent;
import lorvario.common.gdx.unit.event.NotificationEvent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;

public class DiggerSoundAdapter extends UnitManagerSoundAdapter {

	@Autowired
	public ApiHolder apiHolder;

	@Autowired
	public DiggerMusicAdapter diggerMusicAdapter;

	/**
	 * Unit time of the digger's latest reload pickup. It is reset to 0 on every bind, and
	 * SHOOTER_CHARGED_CHANGED compares against it to decide whether the charged sound must wait.
	 */
	float diggerReloadPickupTime;
	static final String CHERRY_MUSIC_ID = "digger_monster_1";

	/**
	 * Attached to the player's lives holder in bind and removed in unbind, so it only reacts while
	 * a world is bound.
	 */
	Holder.Listener<Integer> playerLivesListener = new Holder.Listener.Adapter<Integer>() {
		@Override
		public void afterSet(Holder<Integer> holder, Integer oldValue) {
			onLivesChanged(holder, oldValue);
		}

		public void onLivesChanged(Holder<Integer> holder, Integer oldValue) {
			// Worked cases: lives going from 2 to 1 play digger_death, 1 to 0 play game_over
			// instead, and 1 to 2 play nothing here because the extra-life sound comes from
			// EVENT_PLAYER_LIVE_ADDED_BY_POINTS.
			int newValue = holder.getValue();
			if (newValue == 0)
				play(DiggerSounds.game_over);
			else if (oldValue > newValue)
				play(DiggerSounds.digger_death);
		}
	};

	/**
	 * A second world consumer, registered only while bound, separate from the adapter's own
	 * registration in init. Both receive EVENT_WORLD_COMPLETED: this one plays the level-complete
	 * sound, while consumeEvent stops combat_bucket_end.
	 */
	IEventConsumer worldApiEventConsumer = new IEventConsumer() {
		@Override
		public void consumeEvent(IEvent event) {
			if (event.is(WorldApi.EVENT_WORLD_COMPLETED)) {
				// The music stop and level-complete sound need a non-null completion, but the
				// digger's sounds are stopped either way.
				if (apiHolder.getWorldApi().getWorld().completion != null) {
					audioManager.stopMusic();
					play(DiggerSounds.level_complete);
				}
				Unit digger = apiHolder.getWorldApi().getDiggerUnit();
				if (digger != null)
					stop(digger);
			}
		}
	};

	/**
	 * Both values are in the same units as unit.getTime(): the minimum gap between a reload pickup
	 * and the charged sound, and the minimum gap between two push sounds of one bag.
	 */
	float reloadPickupChargedSoundDelay = 0.7f;
	float bagPushSoundInterval = 0.5f;

	/**
	 * Scheduled on the digger unit when it becomes charged too soon after a reload pickup, so the
	 * charged sound plays once the delay is over.
	 */
	Callable.CP<Unit> playDiggerChargedCallable = new Callable.CP<Unit>() {
		@Override
		public void call(Unit p) {
			playDiggerCharged(p);
		}

		public void playDiggerCharged(Unit unit) {
			play(DiggerSounds.digger_charged, unit);
		}
	};

	@Override
	public void init() {
		super.init();
		WorldApi worldApi = apiHolder.getWorldApi();
		// Binds here only if the world is already loaded; otherwise EVENT_WORLD_LOADED performs
		// the bind later.
		if (worldApi.isWorldLoaded())
			bind(worldApi.getUnitManager());

		// Registering with these three APIs routes their events into consumeEvent.
		apiHolder.getDailyBonusApi().addEventConsumer(this);
		apiHolder.getPlayerApi().addEventConsumer(this);
		worldApi.addEventConsumer(this);
	}

	@Override
	public void destroy() {
		super.destroy();
		WorldApi worldApi = apiHolder.getWorldApi();

		// Unregisters from the same three APIs that init registered with; unbinding is left to
		// EVENT_WORLD_DESTROYED.
		apiHolder.getDailyBonusApi().removeEventConsumer(this);
		apiHolder.getPlayerApi().removeEventConsumer(this);
		worldApi.removeEventConsumer(this);
	}

	@Override
	public void bind(UnitManager unitManager) {
		super.bind(unitManager);
		PlayerApi playerApi = apiHolder.getPlayerApi();
		playerApi.getPlayer().lives.listeners().add(playerLivesListener);

		apiHolder.getWorldApi().addEventConsumer(worldApiEventConsumer);

		// Clears the reload time so a value from an earlier world cannot hold back the charged
		// sound in this one.
		diggerReloadPickupTime = 0f;
	}

	@Override
	public void unbind() {
		// Detaches in the reverse order of bind, calling super.unbind last.
		apiHolder.getWorldApi().removeEventConsumer(worldApiEventConsumer);
		PlayerApi playerApi = apiHolder.getPlayerApi();
		playerApi.getPlayer().lives.listeners().remove(playerLivesListener);
		super.unbind();
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);

		if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
			// Binds before preloading sounds and before starting the selected track in a loop.
			bind(apiHolder.getWorldApi().getUnitManager());

			preloadSounds();
			audioManager.loopMusic(diggerMusicAdapter.getSelectedMusicIdEntry().getValue());
		} else if (event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
			unbind();
		} else if (event.is(PlayerApi.EVENT_PLAYER_LIVE_ADDED_BY_POINTS)) {
			play(DiggerSounds.digger_extra_life);
		} else if (event.is(WorldApi.EVENT_WORLD_COMPLETED)) {
			// Passes null as the unit when stopping this sound.
			stop(DiggerSounds.combat_bucket_end, null);
		} else if (event.is(WorldApi.EVENT_PAUSE_TOGGLED)) {
			// Reads the current paused flag instead of flipping a local state, so the sounds
			// follow the world's state even if a toggle event is missed.
			if (apiHolder.getWorldApi().isPaused())
				pauseSounds();
			else
				resumeSounds();
		} else if (event.is(DailyBonusApi.EVENT_PREFIX_DAILY_BONUS_SELECTED)) {
			play(DiggerSounds.gold_bag_destroy);
		} else if (event.is(DailyBonusApi.EVENT_PREFIX_DAILY_BONUS_COLLECTED)) {
			play(DiggerSounds.boost_pickup);
		}
	}

	@Override
	public String getSoundVarietyId(SoundInfo soundInfo, Unit unit, String varietyId) {
		String soundId;
		// The combo walks through 8 sound varieties: combo 1 gives index 0, combo 8 gives index 7
		// and also plays the combo sound, and combo 9 returns to index 0. It expects a combo of at
		// least 1, since Java's remainder keeps the sign.
		if (matchesSoundId(soundInfo, DiggerSounds.digger_eat_diamond)) {
			EmeraldCollector comp = unit.get(EmeraldCollector.class);
			int varIndex = (comp.combo - 1) % 8;
			if (comp.combo % 8 == 0)
				play(DiggerSounds.digger_diamond_combo, unit);
			soundId = getVarietyId(soundInfo, varIndex);
		} else
			soundId = super.getSoundVarietyId(soundInfo, unit, varietyId);
		return soundId;
	}

	/**
	 * Matches by the enum constant's toString against the sound info id.
	 */
	protected boolean matchesSoundId(SoundInfo soundInfo, Object soundEnum) {
		return soundInfo.id.equals(soundEnum.toString());
	}

	@Override
	protected boolean acceptsUnitEvents(Unit unit) {
		return true;
	}

	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
		super.unitEvent(unit, event);

		// Computed once and shared by the event branches below.
		boolean digger = DiggerUnitHelper.isDigger(unit);
		boolean monster = DiggerUnitHelper.isMonster(unit);
		boolean gameEntity = digger || monster;

		if (event.is(NotificationEvent.class)) {
			final Object id = event.cast(NotificationEvent.class).id;
			if (id instanceof DN)
				switch ((DN) id) {

				// When anger starts, the begin sound plays and the cherry track is scheduled after
				// cherryPickupMusicDelay on the unit manager. When it ends, the selected track
				// loops again. In both cases any playing combat_bucket_end is stopped.
				case DIGGER_ANGRY_CHANGED: {
					if (unit.get(Digger.class).angry) {
						play(DiggerSounds.combat_bucket_begin, unit);
						unitManager.scheduleAfter(changeMusicCherryRunnable, cherryPickupMusicDelay);
					} else
						audioManager.loopMusic(diggerMusicAdapter.getSelectedMusicIdEntry().getValue());

					stop(DiggerSounds.combat_bucket_end, unit);
					break;
				}

				case DIGGER_IMMATERIAL_EXPIRES: {
					play(DiggerSounds.immateriality_end, unit);
					break;
				}

				case DIGGER_IMMATERIAL_CHANGED: {
					stop(DiggerSounds.immateriality_end, unit);
					break;
				}

				case DIGGER_ANGRY_EXPIRES: {
					play(DiggerSounds.combat_bucket_end, unit);
					break;
				}

				case MOB_HOBBIN_CHANGED: {
					play(unit.get(Mob.class).hobbin ? DiggerSounds.mob_mutated_forth : DiggerSounds.mob_mutated_back, unit);
					break;
				}

				case ROBBIN_STATUS_CHANGED: {
					Robbin comp = unit.get(Robbin.class);
					switch (comp.status) {
					case STARTUP:
						play(DiggerSounds.mob_robbin_startup, unit);
						break;
					case RUNNING:
						play(DiggerSounds.mob_robbin_run, unit);
						break;
					}

					// Every status other than RUNNING, including STARTUP, stops the run sound.
					if (comp.status != Robbin.Status.RUNNING)
						stop(DiggerSounds.mob_robbin_run, unit);

					break;
				}

				case SHOOTER_CHARGED_CHANGED: {
					// Example: a reload picked up at time 10.0 and a charge at 10.2 give a diff of
					// 0.2, under 0.7, so the sound is scheduled 0.5 later, at 10.7. A charge at
					// 11.0 plays at once. Only the digger gets this sound.
					if (digger && unit.get(Shooter.class).charged) {
						float diff = unit.getTime() - diggerReloadPickupTime;
						if (diff >= reloadPickupChargedSoundDelay)
							play(DiggerSounds.digger_charged, unit);
						else
							unit.scheduleAfter(playDiggerChargedCallable, reloadPickupChargedSoundDelay - diff);
					}
					break;
				}

				case MOVE_DIR_CHANGED: {
					// For bags, horizontal moves give a throttled push sound and vertical moves
					// give the fall sound. A null direction after vertical movement means the fall
					// ended, so that sound stops.
					if (DiggerUnitHelper.isBag(unit)) {
						Move t = unit.get(Move.class);
						if (t.dir != null) {
							if (t.dir.isHorz()) {
								Bag bag = unit.get(Bag.class);
								// Example: with the last push sound at 3.0, a push at 3.4 is
								// silent, while a push at 3.6 plays and stores 3.6. The check is
								// strictly greater than.
								if (bag.lastPushSoundTime + bagPushSoundInterval < unit.getTime()) {
									play(DiggerSounds.bag_push, unit);
									bag.lastPushSoundTime = unit.getTime();
								}
							} else
								playResult(DiggerSounds.bag_fall, unit);
						} else if (t.lastDir != null && t.lastDir.isVert()) {
							stop(DiggerSounds.bag_fall, unit);
						}
					}
					break;
				}

				case BAG_JITTERING_CHANGED: {
					Bag bag = unit.get(Bag.class);
					if (bag.jittering)
						play(DiggerSounds.bag_jitter, unit);
					break;
				}

				case TELEPORTABLE_STATUS_CHANGED: {

					Teleportable component = unit.get(Teleportable.class);
					// TELEPORTING plays the begin sound and CHARGING plays the end sound; other
					// statuses are silent.
					switch (component.status) {
					case TELEPORTING:
						play(DiggerSounds.teleport_begin, unit);
						break;
					case CHARGING:
						play(DiggerSounds.teleport_end, unit);
						break;
					}

					break;
				}

				}
		} else if (event.is(MoveSpeedModifierUpdateEvent.class)) {
			if (gameEntity) {
				MoveSpeedModifierUpdateEvent spmuEvent = (MoveSpeedModifierUpdateEvent) event;
				// When a modifier is removed, BOOST stops boost_end only for the digger, while
				// FREEZE plays unfreeze for the digger or a monster.
				if (spmuEvent.removed) { // expired or stopped
					switch (spmuEvent.speedModifier.type) {
					case BOOST:
						if (digger)
							stop(DiggerSounds.boost_end, unit);
						break;
					case FREEZE:
						play(DiggerSounds.unfreeze, unit);
						break;
					}
				} else {// started
					switch (spmuEvent.speedModifier.type) {
					case FREEZE:
						play(DiggerSounds.freeze, unit);
						break;
					}
				}

			}
		} else if (event.is(MoveSpeedModifierExpirationEvent.class)) {
			// Pairs with the removal branch above: expiry plays boost_end for the digger, and
			// removal stops it.
			MoveSpeedModifierExpirationEvent expEvent = event.cast(MoveSpeedModifierExpirationEvent.class);
			if (digger) {
				switch (expEvent.speedModifier.type) {
				case BOOST:
					play(DiggerSounds.boost_end, unit);
					break;
				}
			}
		} else if (event.is(DestroyEvent.class)) {
			DestroyEvent de = (DestroyEvent) event;
			if (gameEntity) {
				// A napalm kill adds its sound on top of the monster or digger handling below.
				if ("napalm".equals(de.otherUnitId)) {
					play(DiggerSounds.death_by_napalm, unit);
				}
				if (monster) {
					// A monster's death sound depends on whether the other unit's id is "digger".
					if ("digger".equals(de.otherUnitId))
						play(DiggerSounds.digger_eat_monster, unit);
					else
						play(DiggerSounds.mob_death, unit);
				}
				if (digger) {
					// Stops every sound of the dead digger. If it was angry, the selected track
					// loops again in place of the cherry track that anger schedules.
					stop(unit);
					if (unit.get(Digger.class).angry) {
						audioManager.loopMusic(diggerMusicAdapter.getSelectedMusicIdEntry().getValue());
					}
				}
			} else if (DiggerUnitHelper.isBullet(unit)) {
				Bullet bullet = unit.get(Bullet.class);

				Unit digger1 = apiHolder.getWorldApi().getDiggerUnit();
				// The bullet-destroy sound is only for the digger's own bullets, found by
				// comparing refs, and only for these four types.
				if (digger1 != null && digger1.getRef() == bullet.shooterRef) {
					if (bullet.bulletType == BulletType.SIMPLE || bullet.bulletType == BulletType.FOURWAY || bullet.bulletType == BulletType.SEEKER || bullet.bulletType == BulletType.PIERCING) {
						play(DiggerSounds.digger_bullet_destroy, unit);
					}
				}

				// Because && binds tighter than ||, this matches a ground collision, or a
				// destruction by another unit whose id is "bag".
				if (de.reason == DestroyMessage.Reason.DESTROYED_BY_COLLISION_WITH_GROUND
						|| de.reason == DestroyMessage.Reason.DESTROYED_BY_OTHER_UNIT && "bag".equals(de.otherUnitId)) {
					if (bullet.bulletType == BulletType.MAGIC)
						play(DiggerSounds.magic_bullet_destroy, unit);
					if (bullet.bulletType == BulletType.EXPLOSIVE)
						play(DiggerSounds.explosive_bullet_destroy, unit);
				}
			} else if (DiggerUnitHelper.isBag(unit)) {
				Bag bag = unit.get(Bag.class);

				// Stops any fall sound before the destroy sound plays.
				stop(DiggerSounds.bag_fall, unit);

				// A gold bag takes precedence. Among power-up bags, only the listed types play the
				// bonus sound, and any other type is silent.
				if (bag.gold) {
					play(DiggerSounds.gold_bag_destroy, unit);
				} else if (bag.powerUpType != null) {
					switch (bag.powerUpType) {
					case BOOST:
					case CHERRY:
					case IMMATERIALITY:
					case LIFE:
					case RELOAD:
						play(DiggerSounds.bonus_bag_destroy, unit);
					}
				}
			}
		} else if (event.is(ItemCollectedEvent.class)) {
			ItemCollectedEvent icEvent = event.cast(ItemCollectedEvent.class);

			if (DiggerUnitHelper.isEmerald(icEvent.itemUnit)) {
				if (digger) {
					// Each emerald sound goes through getSoundVarietyId, which picks its variety
					// from the collector's combo.
					play(DiggerSounds.digger_eat_diamond, unit);
				}
			} else if (DiggerUnitHelper.isPowerUp(icEvent.itemUnit)) {
				if (monster) {
					play(DiggerSounds.mob_powerup_collected, unit);
				} else if (digger) {
					if ("immateriality".equals(icEvent.itemUnit.getId())) {
						play(DiggerSounds.immateriality_pickup, unit);
					} else if ("boost".equals(icEvent.itemUnit.getId())) {
						play(DiggerSounds.boost_pickup, unit);
					} else if ("reload".equals(icEvent.itemUnit.getId())) {
						// Records the pickup time before playing, so SHOOTER_CHARGED_CHANGED can
						// delay the charged sound relative to it.
						diggerReloadPickupTime = unit.getTime();
						play(DiggerSounds.reload_pickup, unit);
					}
				}
			} else if (DiggerUnitHelper.isGold(icEvent.itemUnit)) {
				if (digger) {
					play(DiggerSounds.digger_eat_gold, unit);
				}
				// Gold picked up by a monster reuses the power-up collected sound.
				if (monster) {
					play(DiggerSounds.mob_powerup_collected, unit);
				}
			}
		}
	}

	/**
	 * Delay after anger begins before the cherry track starts, in the unit manager's schedule
	 * units.
	 */
	float cherryPickupMusicDelay = 1.5f;
	Runnable changeMusicCherryRunnable = new Runnable() {
		@Override
		public void run() {
			audioManager.loopMusic(CHERRY_MUSIC_ID);
		}
	};

	@Override
	public void unitManagerEvent(UnitManager unitManager, UnitManagerEvent event) {
		super.unitManagerEvent(unitManager, event);

		if (event.is(IncomingMobEvent.class)) {
			// Played without a unit, since the event comes from the manager rather than from a
			// unit.
			play(DiggerSounds.mob_respawn);
		}
	}

	@Override
	public void unitManagerUnitAdded(UnitManager unitManager, Unit unit) {
		super.unitManagerUnitAdded(unitManager, unit);

		// Only the first matching kind gets a spawn sound, and the digger's respawn sound is
		// played without a unit. Bullet types not listed below stay silent.
		if (DiggerUnitHelper.isDigger(unit))
			play(DiggerSounds.digger_respawn);
		else if (DiggerUnitHelper.isCherry(unit))
			play(DiggerSounds.cherry_appear, unit);
		else if (DiggerUnitHelper.isBullet(unit)) {
			Bullet bullet = unit.get(Bullet.class);
			switch (bullet.bulletType) {
			case MAGIC:
				play(DiggerSounds.magic_bullet_shot, unit);
				break;
			case EXPLOSIVE:
				play(DiggerSounds.explosive_bullet_shot, unit);
				break;
			case FREEZING:
				play(DiggerSounds.freeze_bullet_shot, unit);
				break;
			case FOURWAY:
			case SIMPLE:
				play(DiggerSounds.default_bullet_shot, unit);
				break;
			case SEEKER:
				play(DiggerSounds.seeker_bullet_shot, unit);
				break;
			case PIERCING:
				play(DiggerSounds.piercing_bullet_shot, unit);
				break;
			}
		} else if (DiggerUnitHelper.isNapalmGroup(unit))
			play(DiggerSounds.napalm_explode, unit);
		else if (DiggerUnitHelper.isNitrogen(unit))
			play(DiggerSounds.freezing_explosion, unit);
	}
}
