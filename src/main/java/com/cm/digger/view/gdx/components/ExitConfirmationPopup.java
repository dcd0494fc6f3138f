/*
 * A yes/no popup that confirms leaving the app, an arcade level or a survival run.
 * setConfiramtionType picks the two text lines and stores the type that yesButtonClick later
 * switches on, so it must be called before the popup can be answered. Yes hides the popups and
 * then exits, or destroys the world and returns to the matching selection screen; No hides only
 * the popup. Focus links the two buttons left and right, with the popup as their parent.
 */
package com.cm.digger.view.gdx.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.LevelSelectionScreen;
import com.cm.digger.view.gdx.screens.LocationSelectionScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;

public class ExitConfirmationPopup extends AbstractComponent {

	@Autowired
	public ApiHolder apiHolder;

	@Autowired
	public GdxFactory gdxFactory;

	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;

	@GdxLabel(skin = "digger", style="digger-icons-30")
	public Label textStart;

	@GdxLabel(skin = "digger", style="digger-icons-30")
	public Label textEnd;

	@Click
	@GdxButton(skin = "digger", style = "yesButton")
	public ButtonExFocusing yesButton;

	@Click
	@GdxButton(skin = "digger", style = "noButton")
	public ButtonExFocusing noButton;

	private ConfirmationType type;

	/**
	 * EXIT_APP has no case of its own and takes the default text.
	 */
	public void setConfiramtionType(ConfirmationType type) {
		this.type = type;

		switch (type) {
		case EXIT_ARCADE:
			textStart.setText("Are you sure you");
			textEnd.setText("want to quit?");
			break;
		case EXIT_SURVIVE:
			textStart.setText("Your current progress will");
			textEnd.setText("be lost. Quit anyway?");
			break;
		default:
			textStart.setText("Are you sure you want");
			textEnd.setText("to leave the game?");
			break;
		}
	}

	public void yesButtonClick() {
		// Popups are hidden before any world teardown or screen change.
		GdxHelper.getScreenStage(this).hidePopups();
		switch (type) {
		case EXIT_APP:
			Gdx.app.exit();
			break;
		case EXIT_ARCADE:
			apiHolder.getWorldApi().destroyWorld();
			screenManager.back(LevelSelectionScreen.class);
			break;
		case EXIT_SURVIVE:
			// Survival progress is reset for the current location before the world is destroyed,
			// since the location is read from the level API at this moment.
			apiHolder.getLevelApi().resetLocation(apiHolder.getLevelApi().getLocation());
			apiHolder.getWorldApi().destroyWorld();
			screenManager.back(LocationSelectionScreen.class);
			break;
		}
	}

	public void noButtonClick() {
		// Hides only the popup; the world and screen are left as they were.
		GdxHelper.getScreenStage(this).hidePopup();
	}

	@Override
	public void createFocusTransferSystem() {
		// Yes has No on its right and No has Yes on its left; up and down are null, so vertical
		// keys find no target.
		yesButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, ExitConfirmationPopup.this, null, noButton, null,
				null, null);
		noButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT, ExitConfirmationPopup.this, yesButton, null, null,
				null, null);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean keyPressed) {
		// Key navigation starts on No, the choice that does not quit; pointer use gets no preset
		// focus.
		return keyPressed ? noButton : null;
	}

	public enum ConfirmationType {
		EXIT_APP, EXIT_ARCADE, EXIT_SURVIVE;
	}
}
