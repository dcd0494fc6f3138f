/*
 * Debug hub that shows a button for each debug screen and switches to the chosen screen on click.
 * init fills defaultScreensTable with the built-in screen classes. If an optional provider bean is
 * wired, init also appends the provider's classes to customScreensTable. addScreenButtons records
 * each button together with its screen class in buttonScreenMap. This screen is itself the click
 * listener for all of those buttons: click looks up the class and passes it to setScreen.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.common.gdx.ScreenStage;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.layout.Layout;
import lorvario.util.lang.value.IValueProvider;

@Layout
public class AppDebugScreen extends ScreenStage implements ClickListener {

	/**
	 * required = false lets the screen start without such a bean; the field then stays null and
	 * the custom table stays empty.
	 */
	@Autowired(id = DEBUG_SCREEN_TYPE_LIST_PROVIDER_BEAN_ID, required = false)
	public IValueProvider<List<Class<? extends Screen>>> debugScreenTypeListProvider;

	@Autowired
	public Table defaultScreensTable;

	@Autowired
	public Table customScreensTable;
	
	/**
	 * Read from the system property once, when the instance is created; it is null if the property
	 * is unset.
	 */
	public String debugSettingsTypesCSV = System.getProperty(DEBUG_SETTINGS_TYPES);
	public static final String DEBUG_SETTINGS_TYPES = "debugSettingsTypes";

	public static final String DEBUG_SCREEN_TYPE_LIST_PROVIDER_BEAN_ID = "debugScreenTypeListProvider";
	private static final String SCREEN_SUFFIX = "Screen";

	Class<? extends Screen>[] screenClasses = new Class[] {
			AnimationsScreen.class,
			ContextScreen.class,
			DebugSettingsScreen.class,
			PreferencesScreen.class,
			PoolManagerScreen.class,
			SystemScreen.class,
			MemoryTestScreen.class,
	};
	/**
	 * Collects both built-in and custom screen classes; only init adds to it.
	 */
	List<Class<? extends Screen>> screenTypeList = new ArrayList();
	Map<Button, Class<? extends Screen>> buttonScreenMap = new HashMap();

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		super.init();
		for (Class<? extends Screen> screenClass : screenClasses) {
			screenTypeList.add(screenClass);
		}
		addScreenButtons(screenTypeList, defaultScreensTable);
		if (debugScreenTypeListProvider != null) {
			List<Class<? extends Screen>> customScreenTypeList = debugScreenTypeListProvider.getValue();
			screenTypeList.addAll(customScreenTypeList);
			addScreenButtons(customScreenTypeList, customScreensTable);
		}
	}

	private void addScreenButtons(List<Class<? extends Screen>> screenTypeList, Table table) {
		// Every row fills the table's width and is at least 60 high.
		table.defaults().fillX().fillY().minHeight(60).pad(4);
		for (Class<? extends Screen> screenType : screenTypeList) {
			String title = screenType.getSimpleName();
			// A trailing "Screen" is dropped from the class name, so MemoryTestScreen is labelled
			// "MemoryTest"; other names are kept whole.
			if (title.endsWith(SCREEN_SUFFIX)) {
				title = title.substring(0, title.length() - SCREEN_SUFFIX.length());
			}
			TextButton button = gdxFactory.createTextButton(title);
			button.setClickListener(this);
			table.row();
			table.add(button);
			buttonScreenMap.put(button, screenType);
		}
		table.layout();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		TextButton button = (TextButton) actor;
		// Only buttons made in addScreenButtons carry this listener, and each of them was put in
		// the map.
		setScreen(buttonScreenMap.get(button));
	}

}
