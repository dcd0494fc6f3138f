/*
 * Debug screen for viewing and saving settings entities stored in preferences. init builds one
 * button per settings class: the two built-in classes plus any class named in the game settings'
 * debugSettingTypes value. A button loads that class's entity from preferencesApi, creating it if
 * it is absent, and links it into the reflection form. SAVE writes back only the entity that was
 * chosen last.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.audio.impl.GdxAudioSettings;
import lorvario.common.gdx.scenes.scene2d.ui.components.ReflectionFormComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.layout.Layout;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

@Layout
public class DebugSettingsScreen extends ScreenStage {
	@Autowired
	public Table buttonsTable;
	@Autowired
	public ReflectionFormComponent<AbstractEntity> form;

	@Preferences
	public GdxDebugSettings gdxDebugSettings;

	@Autowired
	public PreferencesApi preferencesApi;

	@Override
	public void init() {
		super.init();
		List<Class<? extends AbstractEntity>> settingTypeList = new ArrayList();
		settingTypeList.add(GdxDebugSettings.class);
		settingTypeList.add(GdxAudioSettings.class);

		// Each token of this value is resolved to a class through ReflectHelper and gets its own
		// button after the two built-in ones.
		String settingTypesCSV = game.getSettings().debugSettingTypes;

		if (!StringHelper.isEmpty(settingTypesCSV)) {
			for (String clazzName : StringHelper.tokens(settingTypesCSV)) {
				settingTypeList.add(ReflectHelper.getClass(AbstractEntity.class, clazzName));
			}
		}

		buttonsTable.clear();
		// row() is never called, so all buttons share a single row.
		buttonsTable.defaults().pad(8);
		// clazz is final so the anonymous listener can capture it.
		for (final Class<? extends AbstractEntity> clazz : settingTypeList) {
			TextButton button = gdxFactory.createTextButton(clazz.getSimpleName());
			buttonsTable.add(button);
			button.setClickListener(new ClickListener() {
				@Override
				public void click(Actor actor, float x, float y) {
					loadSettings(clazz);
				}
			});
		}
	}

	AbstractEntity settings;

	protected void loadSettings(Class<? extends AbstractEntity> clazz) {
		settings = preferencesApi.getOrCreateEntity(clazz);
		form.link(settings);
	}

	@GdxButton(text = "SAVE")
	@Click
	public Button saveButton;

	public void saveButtonClick() {
		// Until a settings button has been clicked there is nothing to save, so this click does
		// nothing.
		if (settings != null) {
			preferencesApi.saveEntity(settings);
		}
	}

}
