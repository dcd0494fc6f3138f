package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.gdx.GdxGameSettings;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.context.impl.layout.Layout;
import lorvario.util.lang.StringHelper;

/**
 * Shows the application, device, screen and runtime figures, with a refresh button.
 */
@Layout
public class SystemScreen extends ScreenStage {

	@GdxLabel
	public Label infoLabel;

	@GdxButton(text = "---   REFRESH   ---")
	@Click
	public Button refreshButton;

	@Override
	public void init() {
		super.init();
		updateSystemInfo();
	}

	private void updateSystemInfo() {
		GdxGameSettings settings = game.getSettings();
		Runtime runtime = Runtime.getRuntime();
		StringHelper sh = StringHelper.getInstance();
		infoLabel.setText("App: " + settings.appName + " " + settings.versionName + " (" + settings.versionCode + "), "
				+ settings.packageName + ", debug=" + settings.debug
				+ "\nDevice: " + settings.deviceModel + ", sdk=" + settings.deviceSoftware + ", country="
				+ settings.countryCode
				+ "\nScreen: " + (Gdx.graphics == null ? "-" : Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight())
				+ "\nJava: " + System.getProperty("java.version") + ", " + System.getProperty("os.name") + " "
				+ System.getProperty("os.version") + ", cpus=" + runtime.availableProcessors()
				+ "\nMemory: free=" + sh.getLengthFormatted(runtime.freeMemory()) + ", total="
				+ sh.getLengthFormatted(runtime.totalMemory()) + ", max=" + sh.getLengthFormatted(runtime.maxMemory()));
	}

	public void refreshButtonClick() {
		updateSystemInfo();
	}

}
