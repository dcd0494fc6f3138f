/*
 * Extends the screen music adapter with a stored music choice for the world screen. init reads a
 * preference entry and maps WorldScreen to its value. When an event reports that entry changed,
 * the new track loops at once and becomes the world screen's music.
 */
package com.cm.digger.view.gdx.audio;

import com.cm.digger.view.gdx.screens.WorldScreen;

import java.util.List;

import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.audio.impl.ScreenMusicAdapter;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Consume;
import lorvario.util.lang.event.IEvent;

public class DiggerMusicAdapter extends ScreenMusicAdapter {

	public static final String
		ENTRY_KEY_SELECTED_MUSIC_ID = "selectedMusicId";
	
	@Autowired
	@Consume
	public PreferencesApi preferencesApi;

	public List<String> musicIdList;
	
	PreferencesApi.Entry<String> selectedMusicIdEntry;
	
	@Override
	public void init() {
		super.init();
		// musicIdList must hold at least two ids before init, since index 1 is the default.
		selectedMusicIdEntry = preferencesApi.getEntry(
			PreferencesApi.Entry.Type.STRING, ENTRY_KEY_SELECTED_MUSIC_ID, musicIdList.get(1));

		// set default value for world screen
		setScreenMusic(WorldScreen.class, selectedMusicIdEntry.getValue());
	}
		
	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		
		if (preferencesApi != null) {
			if (preferencesApi.isEntityUpdateEvent(event, selectedMusicIdEntry)) {
				audioManager.loopMusic(selectedMusicIdEntry.getValue());
				setScreenMusic(WorldScreen.class, selectedMusicIdEntry.getValue());
			}			
		}
	}

	public PreferencesApi.Entry<String> getSelectedMusicIdEntry() {
		return selectedMusicIdEntry;
	}
	
}
