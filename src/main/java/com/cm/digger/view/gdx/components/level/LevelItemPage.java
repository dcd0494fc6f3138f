/*
 * Shows a page of levels as a two-row table with padding 10 and acts as the click listener for
 * every tile. A locked level opens the unlock popup, linked to that level. An unlocked level is
 * stored as the last clicked level when the stage is a LevelSelectionScreen, and then WorldScreen
 * opens with the level's index. Focus links given to this page are passed on to the table.
 */
package com.cm.digger.view.gdx.components.level;

import com.cm.digger.model.level.Level;
import com.cm.digger.view.gdx.components.common.NotEnoughGoldPopup;
import com.cm.digger.view.gdx.screens.LevelSelectionScreen;
import com.cm.digger.view.gdx.screens.WorldScreen;

import java.util.List;

import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Properties;
import lorvario.context.impl.annotations.Property;
import lorvario.context.impl.annotations.TypeProperties;
import lorvario.context.impl.annotations.TypeProperty;

public class LevelItemPage extends ModelAwareComponent<List<Level>> implements ComponentClickListener<LevelItemComponent>
{
	@Autowired
	public NotEnoughGoldPopup notEnoughGoldPopup;

	@Autowired
	public LevelUnlockPopup unlockLevelPopup;

	@Autowired
	@Properties(
			{
				@Property(name = "tableRows" , value = "2"),
				@Property(name = "tablePad" , value = "10"),
			})
	@TypeProperties(
			{
				@TypeProperty(name = "componentType" , value = LevelItemComponent.class),
				@TypeProperty(name = "componentModelType" , value = Level.class),
			})
	public ModelAwareComponentTable<List<Level>, LevelItemComponent, Level> levelSlotsComponent;

	public LevelItemPage() 
	{
	}

	@Override
	public void link(List<Level> m)
	{
		super.link(m);
		// The listener is set after the tiles are built from the list.
		levelSlotsComponent.buildTable(m);
		levelSlotsComponent.setComponentClickListener(this);
	}

	@Override
	public void componentClick(LevelItemComponent component, float x, float y)
	{
		Level level = component.getModel();
		if(level.locked) 
		{
			// Linking before showing makes the popup display this level's star and coin cost.
			unlockLevelPopup.link(level);
			showPopup(unlockLevelPopup);
		} 
		else 
		{
			if(getStage() instanceof LevelSelectionScreen) {
				((LevelSelectionScreen)getStage()).setLastClickedLevel(level);
			}
			// The level index is passed to the world screen under the "LEVEL" key.
			screenManager.setScreen(WorldScreen.class, "LEVEL", level.index);
		}
	}

	@Override
	public void createFocusTransferSystem() {
		// Reuses this page's cursor rule and all its neighbours, so moving off any edge of the
		// table leads to the same place as moving off the page.
		levelSlotsComponent.initFocusDispatcher(
				focusDispatcher.getCursorDrawRule(), this,
				focusDispatcher.getLeftControl(), 
				focusDispatcher.getRightControl(), 
				focusDispatcher.getUpControl(), 
				focusDispatcher.getDownControl(),
				focusDispatcher.getReplacementControl());
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean focusTransferring) {
		return levelSlotsComponent;
	}
}
