/*
 * Debug screen offering two tests. The model test plays each world to its end in the model alone,
 * one world per frame, and logs progress into a label. The view test turns on the debug settings
 * that skip the power-ups popup and screen transitions, then opens the world screen. act drives
 * whichever task is held in test until that task's update returns true.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.view.gdx.DiggerViewDebugSettings;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.WorldScreen;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.SystemApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.layout.Layout;

@Layout
public class WorldTestScreen extends AbstractScreen {

	@Autowired
	public ApiHolder apiHolder; 
	
	@Autowired
	public SystemApi systemApi;
	
	@Autowired
	public GdxContextGame game;
	
	@Click
	@GdxButton(text = "test model")
	public Button modelTestButton;
	@Click
	@GdxButton(text = "test view")
	public Button viewTestButton;
	@GdxLabel
	public Label infoLabel;
	
	@Preferences
	public DiggerViewDebugSettings diggerViewDebugSettings;

	/**
	 * A task is reset once, then updated every frame until update returns true to mark it done.
	 */
	interface WorldTestTask {
		void reset();
		boolean update(float delta);
	}
	
	int worldIndex = 0;
	
	WorldTestTask test = null;
	
	// plays every world to its end in the model only, one world per update
	WorldTestTask modelTest = new WorldTestTask() {
		int passIndex = 0;
		StringBuilder log;
		
		@Override
		public void reset() {
			passIndex = 0;
			log = new StringBuilder();
		}
		
		@Override
		public boolean update(float delta) {
			log.append("Passing world " + passIndex + "... ");
			WorldApi worldApi = apiHolder.getWorldApi();
			worldApi.loadWorld(passIndex++);
			// Steps the world in fixed 0.05-second ticks, ignoring the frame delta, until it
			// finishes, so a whole world runs inside one frame.
			while (!worldApi.getWorld().isFinished()) {
				worldApi.updateWorld(0.05f);
			}
			worldApi.destroyWorld();
			log.append("finished\r\n");
			infoLabel.setText(log);
			// Returns true once every world has been played: with 5 worlds, the call that plays
			// world 4 leaves passIndex at 5 and ends the test.
			return worldApi.getWorldCount() <= passIndex; 
		}
	};
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (test != null) {
			// The finished task is dropped so later frames stop calling it; another click sets it
			// again.
			if (test.update(delta)) {
				test = null;
			}
		}
	}
	
	public void modelTestButtonClick() {
		// Reset follows the assignment so the pass index and log start over on every run.
		test = modelTest;
		test.reset();
	}
	
	public void viewTestButtonClick() {
		// Both settings are changed in memory only, just before switching to the world screen.
		diggerViewDebugSettings.skipPowerUpsPopup = true;
		gdxDebugSettings.transitionScreenDisabled = true;
		screenManager.setScreen(WorldScreen.class);
	}

}
