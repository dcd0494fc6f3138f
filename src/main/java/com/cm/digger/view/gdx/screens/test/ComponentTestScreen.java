/*
 * Test screen that links the level API's current location to a progress component and places it on
 * the stage at fixed coordinates.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.location.Location;
import com.cm.digger.view.gdx.components.location.LocationProgressComponent;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.context.impl.annotations.Autowired;

public class ComponentTestScreen extends AbstractScreen {

	@Autowired
	public ApiHolder apiHolder;
	
	@Autowired
	public LocationProgressComponent verticalProgressComponent;

	@Override
	public void init() {
		super.init();
		
		Location location = apiHolder.getLevelApi().getLocation();
		
		verticalProgressComponent.link(location);
		// The component sits at (100, 100) with a 55 by 200 box, set directly on the actor fields
		// before it is added.
		Actor component = verticalProgressComponent;
		component.y = 100;
		component.x = 100;
		component.width = 55;
		component.height = 200;
		
		addActor(component);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public void draw() {
		super.draw();
	}

}
