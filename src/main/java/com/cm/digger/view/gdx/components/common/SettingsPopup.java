/*
 * Settings popup for sound and music toggles, the music track, the navigation mode and the
 * tutorial switch. When an external joystick is connected, it also shows a button that opens
 * gamepad help. init groups the radio buttons and fills every control from current state via
 * showInternal, and each click handler writes one setting back. layoutCreated removes either the
 * floating-navigation option's container or the help button, depending on whether an external
 * joystick is connected. createFocusTransferSystem then builds a focus graph that links only the
 * controls left in that layout.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.view.gdx.audio.DiggerMusicAdapter;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.components.CheckBoxFocusing;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.GamepadHelpScreen;

import java.util.Locale;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxCheckBox;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;

public class SettingsPopup extends AbstractComponent {

    @Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
    public NinePatchImage ninePathBg;

    @GdxLabel(skin = "digger", style = "digger-36-white-4f4505", text = "Controls")
    public Label controlsLabel;

    @Autowired("ui-game-settings>mogaPocketIcon")
    public Image mogaPocketImage;

    @GdxLabel(skin = "digger", style = "digger-icons-24", text = "Pocket")
    public Label mogaPocketLabel;

    @Autowired("ui-game-settings>mogaProIcon")
    public Image mogaProImage;

    @GdxLabel(skin = "digger", style = "digger-icons-24", text = "Pro")
    public Label mogaProLabel;

    @Click
    @GdxCheckBox(skin = "digger", style = "settingsCheckBox", text = "Sound")
    public CheckBoxFocusing soundCheckBox;

    @GdxCheckBox(skin = "digger", style = "settingsCheckBox", text = "Music")
    @Click
    public CheckBoxFocusing musicCheckBox;

    @Autowired
    public GdxAudioManager gdxAudioManager;

    @GdxCheckBox(skin = "digger", style = "settingsRadioCheckBox", text = "Right Hand")
    @Click
    public CheckBoxFocusing navRightRadioButton;

    @GdxCheckBox(skin = "digger", style = "settingsRadioCheckBox", text = "Left Hand")
    @Click
    public CheckBoxFocusing navLeftRadioButton;

    @GdxCheckBox(skin = "digger", style = "settingsRadioCheckBox", text = "Both Hands")
    @Click
    public CheckBoxFocusing navBothRadioButton;

    @GdxCheckBox(skin = "digger", style = "settingsRadioCheckBox", text = "Floating")
    @Click
    public CheckBoxFocusing navJoystickButton;

    @GdxButton(skin = "digger", style = "settingsPopupShow")
    @Click
    public ButtonExFocusing showButton;

    @Autowired
    public GamepadHelpPopup gamepadHelpPopup;

    @Autowired
    public DiggerMusicAdapter diggerMusicAdapter;

    @GdxCheckBox(skin = "digger", style = "settingsRadioCheckBox", name = "popcorn", text = "Popcorn")
    @Click
    public CheckBoxFocusing musicPopcornRadioButton;

    @GdxCheckBox(skin = "digger", style = "settingsRadioCheckBox", name = "balatchi", text = "Balatchi Baquetcha")
    @Click
    public CheckBoxFocusing musicBalatchiRadioButton;

    @GdxCheckBox(skin = "digger", style = "settingsTipsCheckBox", text = "Turn off the tutorial")
    @Click
    public CheckBoxFocusing tutorialCheckButton;

    @Autowired
    public ApiHolder apiHolder;

    /**
     * Both are refreshed by showInternal. The music click handlers write musicEntry;
     * navigationTypeEntry only drives the radio state.
     */
    NavigationType navigationTypeEntry;
    PreferencesApi.Entry<String> musicEntry;

    @Override
    public void init() {
        super.init();
        // Each ButtonGroup makes its buttons mutually exclusive, so checking one radio unchecks
        // the others; the groups are not kept in fields.
        new ButtonGroup(musicPopcornRadioButton, musicBalatchiRadioButton);
        new ButtonGroup(navRightRadioButton, navLeftRadioButton, navBothRadioButton, navJoystickButton);
        // Runs after the groups exist, so the setChecked calls below respect exclusivity.
        showInternal();
    }

    @Override
    public void layoutCreated(Object layout) {
        if (apiHolder.getWorldApi().isExternalJoystickConnected()) {
            // Removes the container two levels above the floating-navigation radio when a joystick
            // is present; otherwise it removes the help button's direct parent.
            navJoystickButton.parent.parent.remove();
        } else {
            showButton.parent.remove();
        }
    }

    public void showInternal() {
        soundCheckBox.setChecked(!gdxAudioManager.isMuteSounds());
        musicCheckBox.setChecked(!gdxAudioManager.isMuteMusic());

        musicEntry = diggerMusicAdapter.getSelectedMusicIdEntry();
        // Without an entry, the music radios keep whatever checked state they had before.
        if (musicEntry != null) {
            // Compares the stored id with the radio's lower-cased name, using the English locale
            // so case rules do not vary by device. Example: a stored "popcorn" checks the Popcorn
            // radio and unchecks Balatchi.
            musicPopcornRadioButton.setChecked(musicEntry.getValue().equals(musicPopcornRadioButton.name.toString().toLowerCase(Locale.ENGLISH)));
            musicBalatchiRadioButton.setChecked(musicEntry.getValue().equals(musicBalatchiRadioButton.name.toString().toLowerCase(Locale.ENGLISH)));
        }

        navigationTypeEntry = apiHolder.getPlayerApi().getNavigationType();
        // A null navigation type leaves all four navigation radios unchanged.
        if (navigationTypeEntry != null) {
            navRightRadioButton.setChecked(navigationTypeEntry == NavigationType.RIGHT);
            navLeftRadioButton.setChecked(navigationTypeEntry == NavigationType.LEFT);
            navBothRadioButton.setChecked(navigationTypeEntry == NavigationType.BOTH);
            navJoystickButton.setChecked(navigationTypeEntry == NavigationType.JOYSTICK);
        }

        // The logic is inverted: the box reads "Turn off the tutorial", so checked means the
        // tutorial is off.
        tutorialCheckButton.setChecked(!apiHolder.getTutorialApi().isTutorialOn());
    }

    public void soundCheckBoxClick() {
        // Checked means sound is on, so mute is set to the negation.
        gdxAudioManager.setMuteSounds(!soundCheckBox.isChecked());
    }

    public void musicCheckBoxClick() {
        gdxAudioManager.setMuteMusic(!musicCheckBox.isChecked());

        boolean on = !gdxAudioManager.isMuteMusic();
        // The track radios accept touch only while music is on.
        musicBalatchiRadioButton.touchable = musicPopcornRadioButton.touchable = on;

        if (!gdxAudioManager.isMuteMusic()) {
            // Plays id 0 when Popcorn is checked and id 1 otherwise, so musicIdList order must
            // match the Popcorn/Balatchi order used in the radio handlers.
            gdxAudioManager.playMusic(musicPopcornRadioButton.isChecked() ? diggerMusicAdapter.musicIdList.get(0) : diggerMusicAdapter.musicIdList.get(1));
        }
    }

    public void musicPopcornRadioButtonClick() {
        // Only stores the choice; this handler does not start playback of the newly chosen track.
        musicEntry.setValue(diggerMusicAdapter.musicIdList.get(0));
    }

    public void musicBalatchiRadioButtonClick() {
        musicEntry.setValue(diggerMusicAdapter.musicIdList.get(1));
    }

    public void navRightRadioButtonClick() {
        // Stores the enum's string form in the preference entry. showInternal reads it back
        // through getNavigationType.
        apiHolder.getPlayerApi().getNavigationTypeEntry().setValue(NavigationType.RIGHT.toString());
    }

    public void navLeftRadioButtonClick() {
        apiHolder.getPlayerApi().getNavigationTypeEntry().setValue(NavigationType.LEFT.toString());
    }

    public void navBothRadioButtonClick() {
        apiHolder.getPlayerApi().getNavigationTypeEntry().setValue(NavigationType.BOTH.toString());
    }

    public void navJoystickButtonClick() {
        apiHolder.getPlayerApi().getNavigationTypeEntry().setValue(NavigationType.JOYSTICK.toString());
    }

    public void tutorialCheckButtonClick() {
        // Passes the negation because a checked box means the tutorial is off.
        apiHolder.getTutorialApi().switchTutorialState(!tutorialCheckButton.isChecked());
    }

    public void showButtonClick() {
        // Refreshes the help content before showing it, whichever path follows. A loaded world
        // gets an overlay popup; otherwise the app switches to GamepadHelpScreen.
        gamepadHelpPopup.showInternal();
        if (apiHolder.getWorldApi().isWorldLoaded()) {
            showPopup(gamepadHelpPopup);
        } else {
            screenManager.setScreen(GamepadHelpScreen.class);
        }
    }

    @Override
    public FocusableControl getDefaultFocusableControl(boolean force) {
        // A forced request focuses the sound checkbox first; otherwise it returns null.
        return force ? soundCheckBox : null;
    }

    @Override
    public void createFocusTransferSystem() {
        // Neighbour arguments are left, right, up, down, then replacement. This joystick branch
        // links no navigation radios, and the other branch leaves out showButton, matching what
        // layoutCreated removed.
        if (apiHolder.getWorldApi().isExternalJoystickConnected()) {
            soundCheckBox.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_RIGHT, this, null, null, null, musicCheckBox, null);

            musicCheckBox.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_RIGHT, this, null, null, soundCheckBox, musicPopcornRadioButton, null);

            // Every right-hand control in the left column points at showButton, which sends left
            // back to the tutorial box and up to the music checkbox.
            musicPopcornRadioButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, showButton, musicCheckBox, musicBalatchiRadioButton, null);
            musicBalatchiRadioButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, showButton, musicPopcornRadioButton, tutorialCheckButton, null);
            tutorialCheckButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, showButton, musicBalatchiRadioButton, null, null);

            showButton.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_RIGHT, this, tutorialCheckButton, null, musicCheckBox, null, null);
        } else {
            // Without a joystick, the left column runs sound, music, Popcorn, Balatchi, tutorial
            // from top to bottom, and each item's right neighbour is a navigation radio. Example:
            // right from Balatchi reaches Both Hands, and left from Both Hands returns to
            // Balatchi.
            soundCheckBox.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_RIGHT, this, null, navRightRadioButton, null, musicCheckBox, null);

            musicCheckBox.initFocusDispatcher(AbstractScreen.ANGLE_BOTTOM_RIGHT, this, null, navRightRadioButton, soundCheckBox, musicPopcornRadioButton, null);

            musicPopcornRadioButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, navLeftRadioButton, musicCheckBox, musicBalatchiRadioButton, null);
            musicBalatchiRadioButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, navBothRadioButton, musicPopcornRadioButton, tutorialCheckButton, null);
            tutorialCheckButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, navJoystickButton, musicBalatchiRadioButton, null, null);

            // The navigation radios form their own vertical chain from Right Hand down to
            // Floating, each pointing left back into the settings column.
            navRightRadioButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT_EXTERNAL, this, musicCheckBox, null, null, navLeftRadioButton, null);

            navLeftRadioButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT_EXTERNAL, this, musicPopcornRadioButton, null, navRightRadioButton, navBothRadioButton, null);

            navBothRadioButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT_EXTERNAL, this, musicBalatchiRadioButton, null, navLeftRadioButton, navJoystickButton, null);

            navJoystickButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT_EXTERNAL, this, tutorialCheckButton, null, navBothRadioButton, null, null);
        }
    }
}
