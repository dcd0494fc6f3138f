/*
 * Debug screen for exporting, importing and clearing the app's preferences as text. The file path
 * lives in fileTextField and starts out as an external-storage file named after the application.
 * Every action reads the path from the field when it runs, so edits to the field apply at once.
 * refreshView shows the exported text in the label; import and clear call it afterwards, while
 * export does not, since it leaves the preferences unchanged.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.io.File;
import java.io.IOException;

import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.layout.Layout;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;

@Layout
public class PreferencesScreen extends ScreenStage {
	@Autowired
	public PreferencesApi preferencesApi;

	@Autowired
	public SystemApi systemApi;

	@GdxLabel(wrap = true)
	public Label textLabel;

	@Autowired
	public TextField fileTextField;

	@GdxButton(text = "[ EXPORT ]")
	@Click
	public Button exportButton;

	@GdxButton(text = "[ IMPORT ]")
	@Click
	public Button importButton;

	@GdxButton(text = "[ Clear ]")
	@Click
	public Button clearButton;

	@Override
	public void init() {
		super.init();
		// The field is seeded with the default file; refreshView then writes back the absolute
		// form of whatever the field holds.
		fileTextField.setText(getDefaultFile().getAbsolutePath());
		refreshView();
	}

	private void refreshView() {
		File file = getSelectedFile();
		fileTextField.setText(file.getAbsolutePath());
		String preferencesInfo = preferencesApi.exportPreferences();
		textLabel.setText(preferencesInfo);
	}

	private File getDefaultFile() {
		return systemApi.getExternalStorageFile(systemApi.getApplicationName());
	}

	private File getSelectedFile() {
		return new File(fileTextField.getText());
	}

	public void exportButtonClick() {
		try {
			File file = getSelectedFile();
			if (log.isDebugEnabled()) {
				log.debug("Exporting preferences to file:" + file.getAbsolutePath());
			}
			// Writes the same text that the label shows.
			IOHelper.copy(preferencesApi.exportPreferences(), file);
		} catch (IOException e) {
			// IOExceptions are handed to LangHelper.handleRuntime rather than declared.
			LangHelper.handleRuntime(e);
		}
	}

	public void importButtonClick() {
		try {
			File file = getSelectedFile();
			if (log.isDebugEnabled()) {
				log.debug("Importing preferences from file:" + file.getAbsolutePath());
			}
			String preferencesInfo = IOHelper.readAsString(file);
			// The file is read before anything is imported, so a failed read leaves the
			// preferences untouched.
			preferencesApi.importPreferences(preferencesInfo);
			// Refreshes so the label and the field show the imported state.
			refreshView();
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
	}

	public void clearButtonClick() {
		preferencesApi.clearPreferences();
		refreshView();
	}
}
