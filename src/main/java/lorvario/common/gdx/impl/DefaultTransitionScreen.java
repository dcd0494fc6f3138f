/*
 * Drives the intro, loading and outro phases of a transition using an optional full-stage fade
 * image and an optional centered loading image. Each animated phase hands control on through
 * createNextStateAction when its fade ends. Without a fade image, intro and outro advance at once.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.gdx.GdxHelper;

/** default transition screen with fade-in and fade-out effect */
public class DefaultTransitionScreen extends TransitionScreen {

    public Image fadeImage;
    public Image loadingImage;
    /**
     * Seconds each fade lasts; it is read when the fade action is built, so a change only affects
     * later phases.
     */
    public float fadeTime = 0.2f;

    @Override
    public void init() {
        super.init();
        if (fadeImage != null) {
            addActor(fadeImage);
            GdxHelper.fillStage(fadeImage);
        }
    }

    @Override
    protected void onIntro() {
        if (fadeImage != null) {
            // Alpha is reset to zero so the fade-in starts fully transparent even if the image was
            // left visible.
            fadeImage.color.a = 0;
            fadeImage.action(Sequence.$(FadeIn.$(fadeTime), createNextStateAction()));
        } else {
            advanceState();
        }
    }

    @Override
    protected void onLoading() {
        if (loadingImage != null) {
            addActor(loadingImage);
            GdxHelper.center(loadingImage);
            GdxHelper.centerOrigin(loadingImage);
        }
    }

    @Override
    protected void onOutro() {
        // The loading image is taken off the stage before the fade-out so it does not show during
        // the outro.
        if (loadingImage != null) {
            loadingImage.remove();
        }

        if (fadeImage != null) {
            fadeImage.action(Sequence.$(FadeOut.$(fadeTime), createNextStateAction()));
        } else {
            advanceState();
        }
    }
}
