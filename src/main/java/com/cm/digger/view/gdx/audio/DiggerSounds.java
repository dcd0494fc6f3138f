package com.cm.digger.view.gdx.audio;

/**
 * Ids of the game sounds. A constant's name is the SoundInfo id and the file name (sounds/&lt;id&gt;.ogg).
 */
public enum DiggerSounds {
	bag_fall, bag_jitter, bag_push, bonus_bag_destroy, boost_end, boost_pickup, cherry_appear, combat_bucket_begin,
	combat_bucket_end, death_by_napalm, default_bullet_shot, digger_bullet_destroy, digger_charged, digger_death,
	digger_diamond_combo, digger_eat_diamond, digger_eat_gold, digger_eat_monster, digger_extra_life, digger_respawn,
	explosive_bullet_destroy, explosive_bullet_shot, freeze, freeze_bullet_shot, freezing_explosion, game_over,
	gold_bag_destroy, immateriality_end, immateriality_pickup, level_complete, magic_bullet_destroy, magic_bullet_shot,
	mob_death, mob_mutated_back, mob_mutated_forth, mob_powerup_collected, mob_respawn, mob_robbin_run,
	mob_robbin_startup, napalm_explode, piercing_bullet_shot, reload_pickup, seeker_bullet_shot, teleport_begin,
	teleport_end, unfreeze
}
