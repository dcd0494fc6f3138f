/*
 * Screen that lays out one numbered button per world in a scrolling table; clicking a button loads
 * that world and switches to the world screen.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.view.gdx.screens.AbstractScreen;
import com.cm.digger.view.gdx.screens.WorldScreen;

import lorvario.common.gdx.GdxHelper;
import lorvario.context.impl.annotations.Autowired;

public class LevelSelectTestScreen extends AbstractScreen implements ClickListener {

	@Autowired
	public FlickScrollPane scroll; 
	@Autowired
	public ApiHolder apiHolder;
	
	int buttonWidth = 80;
	int buttonHeight = 60;
	int pad = 4;
	
	@Override
	public void init() {
		super.init();
		int count = apiHolder.getWorldApi().getWorldCount();
		
		// The row count fits the screen height, and the column count is rounded up so every world
		// gets a cell. For example, a 480-pixel screen gives 480 / 64 = 7 rows; 20 worlds give 20
		// / 7 = 2 columns, raised to 3 because 7 * 2 < 20.
		int maxRows = Gdx.graphics.getHeight() / (buttonHeight + pad);
		int maxColumns = count / maxRows;
		if (maxRows * maxColumns < count) {
			maxColumns ++;
		}

		Table table = new com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table();
		table.defaults().fillX().fillY().minWidth(buttonWidth).minHeight(buttonHeight).pad(pad);

		for (int i = 0; i < count; i++) {
			// A new row starts every maxColumns buttons, so 20 worlds in 3 columns fill 6 full
			// rows and a seventh row of 2.
			if (i % maxColumns == 0) {
				table.row();
			}
			TextButton btn = gdxFactory.createTextButton(String.valueOf(i + 1));
			table.add(btn);
			btn.setClickListener(this);
		}

		scroll.setWidget(table);
		table.layout();

		addActor(scroll);
		GdxHelper.fill(scroll, this);
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// The label holds the 1-based world number, so label "3" loads world index 2.
		int worldIndex = Integer.parseInt(((TextButton) actor).getText().toString()) - 1;
		apiHolder.getWorldApi().loadWorld(worldIndex);
		setScreen(WorldScreen.class);
	}

	
}
