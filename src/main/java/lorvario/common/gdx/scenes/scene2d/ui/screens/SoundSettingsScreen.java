/*
 * Lists every SoundInfo of the sound settings in a scrolling column, with Save and Load buttons
 * above it. Save writes the current settings to an XML file and applies them. Load reads that
 * file, rebuilds the list from the loaded object and applies it. Applying hands the settings to
 * the battle sound adapter and calls its init() again.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import java.io.File;
import java.io.IOException;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.audio.impl.unit.UnitManagerSoundAdapter;
import lorvario.common.gdx.audio.impl.unit.info.SoundInfo;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public class SoundSettingsScreen extends ScreenStage {

	@Click
	@GdxButton(text = "---   SAVE   ---")
	public Button saveButton;

	@Click
	@GdxButton(text = "---   LOAD   ---")
	public Button loadButton;

	@Autowired
	public FlickScrollPane scroll;

	@Autowired
	public InfoApi infoApi;

	@Autowired(id = "battleSoundAdapter")
	public UnitManagerSoundAdapter soundAdapter;

	SoundSettingsInfo soundSettingsInfo;

	@Override
	public void init() {
		super.init();
		soundSettingsInfo = infoApi.getInfo(SoundSettingsInfo.class);
		Table topButtons = new Table();
		topButtons.add(saveButton);
		topButtons.add(loadButton);
		topButtons.row();
		// The scroll pane spans both button columns in the second row.
		topButtons.add(scroll).expand().fill().colspan(2);
		addActor(topButtons);
		GdxHelper.fillStage(topButtons);
		fillSoundList();
	}

	private void fillSoundList() {
		Table group = new Table();
		group.defaults().expand().fill().pad(4);
		for (SoundInfo fi : soundSettingsInfo.soundInfos) {
			// One component is created and linked per entry, so the list has to be rebuilt
			// whenever soundSettingsInfo is replaced.
			SoundInfoComponent sic = getBean(SoundInfoComponent.class);
			sic.link(fi);
			group.row();
			group.add(sic);
		}
		// Replacing the widget discards the rows built for the previous settings object.
		scroll.setWidget(group);
		group.layout();
	}

	public void saveButtonClick() {
		File file = getSettingsFile();
		infoApi.xmlExport(soundSettingsInfo, file);
		applySoundSettings();
	}

	private void applySoundSettings() {
		soundAdapter.soundSettings = soundSettingsInfo;
		soundAdapter.init();
	}

	public void loadButtonClick() {
		File file = getSettingsFile();
		// The loaded object replaces the one the current rows are linked to, so the list is
		// rebuilt before the settings are applied.
		soundSettingsInfo = infoApi.xmlImport(SoundSettingsInfo.class, file);
		fillSoundList();
		applySoundSettings();
	}

	// external storage on Android, temp folder elsewhere
	private File getSettingsFile() {
		File folder = null;
		try {
			Class<?> classEnv = ReflectHelper.getClass("android.os.Environment");
			// Where the Android class is absent the lookup throws, and the catch falls back to the
			// temp folder.
			folder = (File) ReflectHelper.invokeMethod(classEnv, "getExternalStorageDirectory");
		} catch (Exception e) {
			try {
				folder = IOHelper.getTempFolder();
			} catch (IOException e1) {
				// Reached only if both locations fail; the reflection exception e is passed on,
				// not e1.
				LangHelper.handleRuntime(e);
			}
		}
		return new File(folder, "soundSettings.xml");
	}
}
