/*
 * Test screen that loads the bag-dodger world when shown and advances it on every frame while a
 * world exists. When the world API reports the world loaded, it plays each digger animation clip
 * once and starts the game. The screen registers for world events in init and removes itself in
 * destroy, so the two calls must stay paired.
 */
package com.cm.digger.view.gdx.screens.test;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.view.gdx.DiggerAnimation;
import com.cm.digger.view.gdx.components.common.HudBar;
import com.cm.digger.view.gdx.components.world.WorldComponent;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.animation.v2.Clip;
import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.event.IEvent;

public class BagDodgerTestScreen extends AbstractScreen {

	@Autowired
	public ApiHolder apiHolder;

	@Autowired
	public ClipFactory clipFactory;
	
	@Autowired
	public PlayerGdxAdapter player;

	@Autowired
	public WorldComponent worldView;

	@Autowired
	public HudBar hudBar;

	@Override
	public void init() {
		super.init();
		apiHolder.getWorldApi().addEventConsumer(this);
	}

	@Override
	public void destroy() {
		super.destroy();
		apiHolder.getWorldApi().removeEventConsumer(this);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
			playAllAnimations();
			apiHolder.getWorldApi().startGame();
		}
		if (event.is(WorldApi.EVENT_WORLD_COMPLETED)) {
		}
	}

	/**
	 * Each animation constant's string form selects a clip set, and only the first clip of each
	 * set is played.
	 */
	private void playAllAnimations() {
		for (DiggerAnimation a : DiggerAnimation.values()) {
			Clip.Set set = clipFactory.call(a.toString());
			player.play(set.clips.get(0));
		}
		player.dispose();
	}

	@Override
	public void showInternal() {
		super.showInternal();
		// Loading is skipped when a world is already loaded, so showing the screen again keeps the
		// current world.
		if (!apiHolder.getWorldApi().isWorldLoaded())
			apiHolder.getWorldApi().loadBagDodgerWorld();
		
	}

	@Override
	public void act(float delta) {
		// The null check keeps frames before the world exists from calling updateWorld.
		if (apiHolder.getWorldApi().getWorld() != null)
			apiHolder.getWorldApi().updateWorld(delta);
		super.act(delta);
	}

}
