/*
 * Test screen whose injected arrow image, once clicked, bobs up and down without end.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.annotations.Click;
import lorvario.context.impl.annotations.Autowired;

public class ActionsTestScreen extends AbstractScreen {

	
	@Autowired(value = "ui-game-daily-bonus>collectArrowL")
	@Click
	public Image arrowImg;

	@Override
	public void showInternal() {
		super.showInternal();
		
	}
	
	public void arrowImgClick() {
		// Each cycle rises 10 units and then falls 10 units, 0.3 s apiece, so one loop lasts 0.6 s
		// and returns the image to where it started.
		arrowImg.action(Forever.$(Sequence.$(
				MoveBy.$(0, 10f, 0.3f), 
				MoveBy.$(0, -10f, 0.3f)
				)));
	}

}
