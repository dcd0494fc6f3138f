/*
 * Pause menu with quit, resume, options and help buttons over a nine-patch background. Resume
 * calls the world API's togglePaused, options opens the settings popup, and quit picks an exit
 * confirmation variant from the current play mode before showing that popup without its close
 * button. The help button has no handler method here; its @Click names HelpScreen instead. Focus
 * links place the four buttons in a two-by-two grid, with resume as the key-press default.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.PlayMode;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.components.ExitConfirmationPopup;
import com.cm.digger.view.gdx.components.common.SettingsPopup;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.HelpScreen;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.context.impl.annotations.Autowired;

public class PausePopup extends AbstractComponent {

	@Autowired
	public ApiHolder apiHolder;

	@Autowired( "ui-game-common>ninePathBackground-{29,29,26,26}" )
	public NinePatchImage ninePathBg;

	@Autowired( "ui-game-pause>textPaused" )
	public Image title;

	@Click
	@GdxButton( icon = "ui-game-pause>btnQuit" )
	public ButtonExFocusing exitButton;

	@Click
	@GdxButton( icon = "ui-game-pause>btnResume" )
	public ButtonExFocusing resumeButton;

	@Click
	@GdxButton( icon = "ui-game-pause>btnOptions" )
	public ButtonExFocusing settingsButton;

	@Click( screen = HelpScreen.class )
	@GdxButton( icon = "ui-game-pause>btnHelp" )
	public ButtonExFocusing helpButton;

	@Autowired
	public SettingsPopup settingsPopup;

	@Autowired
	public ExitConfirmationPopup exitConfirmationPopup;

	public void resumeButtonClick() {
		apiHolder.getWorldApi().togglePaused( true );
	}

	public void settingsButtonClick() {
		// The settings popup is prepared with showInternal before showPopup displays it.
		settingsPopup.showInternal();
		showPopup( settingsPopup );
	}

	public void exitButtonClick() {
		// Play mode is read once per check; any mode other than ARCADE or SURVIVAL leaves whatever
		// confirmation type was set last.
		if( apiHolder.getLevelApi().getPlayMode() == PlayMode.ARCADE )
			exitConfirmationPopup.setConfiramtionType( ExitConfirmationPopup.ConfirmationType.EXIT_ARCADE );
		else if( apiHolder.getLevelApi().getPlayMode() == PlayMode.SURVIVAL )
			exitConfirmationPopup.setConfiramtionType( ExitConfirmationPopup.ConfirmationType.EXIT_SURVIVE );
		showPopup( exitConfirmationPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON );
	}

	@Override
	public void createFocusTransferSystem() {
		// Exit and resume, and settings and help, name each other in one mirrored slot pair; exit
		// and settings, and resume and help, do so in another, which gives a two-by-two grid.
		exitButton.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  null,  resumeButton, settingsButton, null,  null);
		resumeButton.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  exitButton,  null, helpButton, null,  null);
		settingsButton.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  null,  helpButton, null, exitButton,  null);
		helpButton.initFocusDispatcher( AbstractScreen.ANGLE_TOP_LEFT, this,  settingsButton,  null, null, resumeButton, null);
	}

	@Override
	public FocusableControl getDefaultFocusableControl( boolean keyPressed ) {
		// Pointer input gets no default focus; key input starts on resume.
		return keyPressed ? resumeButton : null ;
	}
}
