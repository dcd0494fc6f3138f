/*
 * Activity base that puts a controller-aware input in front of the standard Android input. After
 * the application is initialized, it obtains the Controller, wraps the base input in a
 * MogaAndroidInput, registers that wrapper as the controller listener and installs it as
 * Gdx.input. initGame registers this activity as a bean once the context exists. Once the context
 * is initialized, it gives the wrapper the world API and reports the controller's connection and
 * joystick type. The lifecycle overrides forward pause, resume and exit to the controller.
 */
package com.cm.digger;

import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.MogaAndroidInput;
import com.bda.controller.Controller;
import com.cm.digger.api.ApiHolder;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameListener;
import lorvario.common.gdx.GdxMain;
import lorvario.common.gdx.android.util.GdxContextGameActivity;

public class GdxMogaContextGameActivity extends GdxContextGameActivity {

	protected MogaAndroidInput input;
	
	/**
	 * Set in initialize or initializeForView; the lifecycle overrides and the initialized callback
	 * dereference it, so one of those must run first.
	 */
	private Controller mController = null;

	/**
	 * True only for the duration of super.onResume().
	 */
	private boolean pretendToBeAndroidInput = false;

	@Override
	protected void initGame() {
		game = GdxMain.createGame(this, new GdxContextGameListener.Adapter() {

			@Override
			public void gdxGameContextCreated(GdxContextGame game) {
				game.getContext().registerBean("gdxContextGameActivity", GdxContextGameActivity.class,
						GdxMogaContextGameActivity.this);
			}

			@Override
			public void gdxGameContextInitialized(GdxContextGame game) {
				ApiHolder apiHolder = game.getContext().getBean(ApiHolder.class);

				if (input != null) {
					input.setWorldApi(apiHolder.getWorldApi());
				}

				// controller product version (state 4) mapped to the joystick type
				int state = mController.getState(4);

				// Traced: getState(4) returning 0 gives type 1, returning 1 gives type 2, and any
				// other value leaves 0.
				int joystickType = 0;

				if (state == 0)
					joystickType = 1;
				else if (state == 1)
					joystickType = 2;

				// connection state (state 1), 1 means connected
				boolean state2 = (mController.getState(1) == 1);

				apiHolder.getWorldApi().joystickConnection(state2, joystickType);
			}
		});

		initialize(game.getGame(), false);
	}


	@Override
	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {

		// The superclass runs first so that graphics and super.input exist before they are
		// wrapped.
		super.initialize(listener, config);

		mController = Controller.getInstance(this);
		mController.init();
		input = new MogaAndroidInput(mController, graphics.getView(), super.input);
		mController.setListener(input, null);

		// Assigned through getInput, so the pretend flag decides whether the wrapper or its
		// subinput is installed.
		Gdx.input = getInput();
	}

	@Override
	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		// Does the same wiring as initialize for view-based setup, obtaining the controller again
		// and replacing input.
		View view = super.initializeForView(listener, config);

		mController = Controller.getInstance(this);
		mController.init();
		input = new MogaAndroidInput(mController, graphics.getView(), super.input);
		mController.setListener(input, null);

		Gdx.input = getInput();

		return view;
	}
	
	@Override
	public Input getInput () {
	    return pretendToBeAndroidInput ? input.subinput : input;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The controller is shut down before the superclass tears the activity down.
		mController.exit();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mController.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mController.onResume();
		// while the base class resumes, getInput() hands out the wrapped input
		pretendToBeAndroidInput = true;
		super.onResume();
		pretendToBeAndroidInput = false;
		// After the flag is cleared, Gdx.input is pointed at the wrapper again.
		Gdx.input = getInput();
	}

}
