/*
 * Component that shows itself inside a Popup supplied by subclasses through getPopup. Showing
 * packs the content, wraps it in the popup once, centres the popup on the stage and animates it
 * from scale 0. Hiding fades and shrinks the popup before removing it, and tells the screen
 * manager. Optional sounds come from SoundSettingsInfo, which is read once at init.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.Remove;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.actions.Undo;
import com.badlogic.gdx.scenes.scene2d.ui.Popup;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.Callable;

@Bean(id = "abstractPopupComponent")
public abstract class AbstractPopupComponent extends AbstractComponent {

	@Autowired
	protected InfoApi infoApi;

	protected SoundSettingsInfo soundSettings;

	@Override
	public void init() {
		super.init();
		// infoApi must be injected before init; soundSettings is used unguarded in the show and
		// hide methods.
		this.soundSettings = infoApi.getInfo(SoundSettingsInfo.class);
	}

	public void showPopup(ScreenStage screenStage) {
		Popup popup = getPopup();
		// The content is packed before being added, so the popup's own pack sizes around the
		// measured content.
		pack();
		// The content is only added to the popup the first time it is shown; later shows reuse
		// that nesting and this close listener.
		if (this.parent != popup) {
			popup.addActor(this);
			popup.setCloseListener(this);
			popup.pack();
		}
		screenStage.addActor(popup);
		GdxHelper.center(popup);

		popup.scaleX = 0;
		popup.scaleY = 0;
		GdxHelper.animateActor(popup, Sequence.$(ScaleTo.$(1.2f, 1.2f, .1f), ScaleTo.$(1, 1, .1f), Undo.$()));
		if (soundSettings.popupShowSoundId != null) {
			gdxHub.audioManager.playSound(soundSettings.popupShowSoundId);
		}
	}

	@Deprecated
	@Override
	public void showPopup(Actor component) {
		// These older entry points act only when given this component while it is on a stage;
		// viewSettings is ignored.
		if (component == this) {
			if (component.getStage() != null) {
				showPopup((ScreenStage) component.getStage());
			}
		}
	}

	@Deprecated
	@Override
	public void showPopup(Actor component, PopupView.PopupViewSettings viewSettings) {
		if (component == this) {
			if (component.getStage() != null) {
				showPopup((ScreenStage) component.getStage());
			}
		}
	}

	@Override
	public void hidePopup() {
		Popup popup = getPopup();
		// A popup without a parent is not showing, so nothing is animated or reported.
		if (popup.parent != null) {
			GdxHelper.animateActor(popup,
					Sequence.$(Parallel.$(FadeOut.$(.3f), ScaleTo.$(.5f, .5f, .3f)), Remove.$(), Undo.$()));
			if (soundSettings.popupHideSoundId != null) {
				gdxHub.audioManager.playSound(soundSettings.popupHideSoundId);
			}
			// The screen manager is told immediately, while the 0.3 s hide animation is still
			// running.
			gdxHub.screenManager.popupHidden((ScreenStage) stage, this);
		}

	}

	@Deprecated
	@Override
	public void hidePopup(Callable.CRP<Actor, Actor> callback) {
		hidePopup();
	}

	@Deprecated
	@Override
	public void hidePopups() {
		hidePopup();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		super.click(actor, x, y);
		// The popup lists this component as its close listener, so clicks reported for the popup
		// itself close it.
		if (actor == getPopup()) {
			hidePopup();
		}
	}

	protected abstract Popup getPopup();
}
