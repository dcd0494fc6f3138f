/*
 * Plays a centered loading animation with a sound during the intro and outro phases of a
 * transition. At the start of each phase one shared listener is attached to the animation's player
 * state. On the first state change it detaches itself and calls advanceState, so each phase moves
 * the transition forward once.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.animation.v2.Player;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.impl.TransitionScreen;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Holder;

public class DiggerTransitionScreen extends TransitionScreen {
    @Autowired
    public GdxAudioManager gdxAudioManager;

    @Autowired("ui-game-common>colorBlack")
    public Image backgroundImage;

    @Autowired("loadingAnimation")
    public PlayerGdxAdapter animation;

    @GdxLabel(skin = "digger", style = "digger-32-white-533829", text = "loading...")
    public Label label;

    /**
     * Intro and outro use the same sound id.
     */
    String introSoundId = "menu_screen_disappear_a1";
    String outtroSoundId = "menu_screen_disappear_a1";

    /**
     * Fires on any set of the player state, not on one particular state value.
     */
    Holder.Listener<Player.State> nextStateListener = new Holder.Listener.Adapter<Player.State>() {
        @Override
        public void afterSet(Holder holder, Player.State value) {
            onAnimationDone(holder, value);
        }

        public void onAnimationDone(Holder<Player.State> event, Player.State data) {
            // Removing itself before advancing stops later state changes from advancing the
            // transition again; onIntro and onOutro attach it anew.
            DiggerTransitionScreen.this.animation.state().listeners().remove(this);
            DiggerTransitionScreen.this.advanceState();
        }
    };

    @Override
    public void init() {
        super.init();

        // Added in init, so the same centered actor serves both phases.
        addActor(animation);
        GdxHelper.center(animation);
    }

    @Override
    protected void onIntro() {
        animation.play("_loadingIn");
        animation.state().listeners().add(nextStateListener);
        gdxAudioManager.playSound(introSoundId);

    }

    @Override
    protected void onOutro() {
        animation.play("_loadingOut");
        animation.state().listeners().add(nextStateListener);
        gdxAudioManager.playSound(outtroSoundId);
    }
}
